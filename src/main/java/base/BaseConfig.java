/*
 * A generic holder; data stays null until set.
 */
package base;

/**
 * A configuration that carries its payload in data.
 */
public class BaseConfig<T> {
    public T data;
}

/*
 * A generic holder; data stays null until set.
 */
package api;

/**
 * A server response that carries its payload in data.
 */
public class BaseResponse<T> {
    public T data;
}

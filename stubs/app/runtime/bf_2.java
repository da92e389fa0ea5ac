// Stand-in for the Kotlin runtime's "since version" annotation left in the compiled code.
package app.runtime;

public @interface bf_2 {
    String version();
}

// Stand-in for the Kotlin runtime's type-variance enum.
package app.variance;

public enum w_2 {
    INVARIANT,
    IN,
    OUT
}

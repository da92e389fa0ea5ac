// Stand-in for the Kotlin runtime's lazy thread-safety mode enum.
package hj;

public enum ag_2 {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}

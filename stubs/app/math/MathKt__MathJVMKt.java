// Stand-in for an empty Kotlin runtime facade superclass.
package app.math;

public class MathKt__MathJVMKt {
}

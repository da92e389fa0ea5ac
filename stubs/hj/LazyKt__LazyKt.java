// Stand-in for an empty Kotlin runtime facade superclass.
package hj;

public class LazyKt__LazyKt {
}

// Stand-in for an empty Kotlin runtime facade superclass.
package hj;

public class StandardKt__SynchronizedKt {
}

/*
 * A final class that inherits all its members from LazyKt__LazyKt and cannot be instantiated.
 */
package hj;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 5, 1}, d1 = {"kotlin/LazyKt__LazyJVMKt", "kotlin/LazyKt__LazyKt"}, xi = 1)
public final class LazyKt extends LazyKt__LazyKt {
    private LazyKt() {
    }
}

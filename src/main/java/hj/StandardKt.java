/*
 * A final class that takes all its members from StandardKt__SynchronizedKt; its private
 * constructor blocks outside instantiation.
 */
package hj;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 5, 1}, d1 = {"kotlin/StandardKt__StandardKt", "kotlin/StandardKt__SynchronizedKt"}, xi = 1)
public final class StandardKt extends StandardKt__SynchronizedKt {
    private StandardKt() {
    }
}

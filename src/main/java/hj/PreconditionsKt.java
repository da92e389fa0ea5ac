/*
 * A final class that takes all its members from PreconditionsKt__PreconditionsKt; its private
 * constructor blocks outside instantiation.
 */
package hj;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 5, 1}, d1 = {"kotlin/PreconditionsKt__AssertionsJVMKt", "kotlin/PreconditionsKt__PreconditionsKt"}, xi = 1)
public final class PreconditionsKt extends PreconditionsKt__PreconditionsKt {
    private PreconditionsKt() {
    }
}

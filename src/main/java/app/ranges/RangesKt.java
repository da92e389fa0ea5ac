/*
 * Uninstantiable class whose public members are all inherited from RangesKt___RangesKt.
 */
package app.ranges;

import kotlin.Metadata;

@Metadata(
   mv = {1, 5, 1},
   d1 = {"kotlin/ranges/RangesKt__RangesKt", "kotlin/ranges/RangesKt___RangesKt"},
   xi = 1,
   k = 4
)
public final class RangesKt extends RangesKt___RangesKt {
   private RangesKt() {
   }
}

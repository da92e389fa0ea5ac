package app.ranges;

import app.runtime.ah_2;

@ah_2(
   aen = {1, 5, 1},
   aep = {"kotlin/ranges/RangesKt__RangesKt", "kotlin/ranges/RangesKt___RangesKt"},
   aet = 1,
   k = 4
)
public final class RangesKt extends RangesKt___RangesKt {
   private RangesKt() {
   }
}

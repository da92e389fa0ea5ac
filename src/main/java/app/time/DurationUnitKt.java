package app.time;

import app.runtime.ah_2;

@ah_2(
   aen = {1, 5, 1},
   aep = {"kotlin/time/DurationUnitKt__DurationUnitJvmKt", "kotlin/time/DurationUnitKt__DurationUnitKt"},
   aet = 1,
   k = 4
)
public final class DurationUnitKt extends DurationUnitKt__DurationUnitKt {
   private DurationUnitKt() {
   }
}

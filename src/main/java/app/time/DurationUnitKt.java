/*
 * Class with a private constructor, so it is never instantiated; its static members all come from
 * DurationUnitKt__DurationUnitKt.
 */
package app.time;

import kotlin.Metadata;

@Metadata(
   mv = {1, 5, 1},
   d1 = {"kotlin/time/DurationUnitKt__DurationUnitJvmKt", "kotlin/time/DurationUnitKt__DurationUnitKt"},
   xi = 1,
   k = 4
)
public final class DurationUnitKt extends DurationUnitKt__DurationUnitKt {
   private DurationUnitKt() {
   }
}

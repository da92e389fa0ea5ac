package app.variance;

import app.runtime.ah_2;
import app.variance.w_2;

@ah_2(
   aen = {1, 5, 1},
   k = 3
)
public final class VarianceSwitchMap {
   // Ordinal-to-case table used by switches over w_2.
   public static final int[] $SwitchMap$ik$w_2 = new int[w_2.values().length];

   static {
      $SwitchMap$ik$w_2[w_2.INVARIANT.ordinal()] = 1;
      $SwitchMap$ik$w_2[w_2.IN.ordinal()] = 2;
      $SwitchMap$ik$w_2[w_2.OUT.ordinal()] = 3;
   }
}

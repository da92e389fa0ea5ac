/*
 * Builds two separate ordinal-to-case tables for KVariance that give the same constants different
 * numbers. Each switch reads the table whose numbering matches its own case order.
 */
package app.variance;

import kotlin.Metadata;
import kotlin.reflect.KVariance;

@Metadata(
   mv = {1, 5, 1},
   k = 3
)
public final class VarianceSwitchMaps {
   // Ordinal-to-case tables used by switches over KVariance.
   public static final int[] $SwitchMap$kotlin$reflect$KVariance = new int[KVariance.values().length];
   public static final int[] $SwitchMap$kotlin$reflect$KVariance$;

   static {
      // In the first table IN is 1 and INVARIANT is 2, so IN's slot holds 1 here but 2 in the
      // second table.
      $SwitchMap$kotlin$reflect$KVariance[KVariance.IN.ordinal()] = 1;
      $SwitchMap$kotlin$reflect$KVariance[KVariance.INVARIANT.ordinal()] = 2;
      $SwitchMap$kotlin$reflect$KVariance[KVariance.OUT.ordinal()] = 3;
      // The second table numbers INVARIANT, IN, OUT as 1, 2, 3.
      $SwitchMap$kotlin$reflect$KVariance$ = new int[KVariance.values().length];
      $SwitchMap$kotlin$reflect$KVariance$[KVariance.INVARIANT.ordinal()] = 1;
      $SwitchMap$kotlin$reflect$KVariance$[KVariance.IN.ordinal()] = 2;
      $SwitchMap$kotlin$reflect$KVariance$[KVariance.OUT.ordinal()] = 3;
   }
}

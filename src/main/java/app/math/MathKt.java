/*
 * Uninstantiable holder of PI and E as double constants, plus two empty static methods. Its other
 * members come from MathKt__MathJVMKt, which it extends.
 */
package app.math;

import kotlin.Metadata;
import kotlin.SinceKotlin;

@Metadata(
   mv = {1, 5, 1},
   d1 = {"kotlin/math/MathKt__MathHKt", "kotlin/math/MathKt__MathJVMKt"},
   xi = 1,
   k = 4
)
public final class MathKt extends MathKt__MathJVMKt {
   public static final double PI = 3.141592653589793D;
   public static final double E = Math.E;

   private MathKt() {
   }

   @SinceKotlin(
      version = "1.2"
   )
   public static void compatNoOp() {
   }

   @SinceKotlin(
      version = "1.2"
   )
   public static void legacyNoOp() {
   }
}

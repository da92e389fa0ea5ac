package app.math;

import app.runtime.ah_2;
import app.runtime.bf_2;

@ah_2(
   aen = {1, 5, 1},
   aep = {"kotlin/math/MathKt__MathHKt", "kotlin/math/MathKt__MathJVMKt"},
   aet = 1,
   k = 4
)
public final class MathKt extends MathKt__MathJVMKt {
   public static final double PI = 3.141592653589793D;
   public static final double E = Math.E;

   private MathKt() {
   }

   @bf_2(
      version = "1.2"
   )
   public static void compatNoOp() {
   }

   @bf_2(
      version = "1.2"
   )
   public static void legacyNoOp() {
   }
}

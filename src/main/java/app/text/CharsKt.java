package app.text;

import app.runtime.ah_2;

@ah_2(
   aen = {1, 5, 1},
   aep = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"},
   aet = 1,
   k = 4
)
public final class CharsKt extends CharsKt__CharKt {
   private CharsKt() {
   }
}

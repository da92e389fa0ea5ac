/*
 * Uninstantiable class that only exposes the members it inherits from CharsKt__CharKt.
 */
package app.text;

import kotlin.Metadata;

@Metadata(
   mv = {1, 5, 1},
   d1 = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"},
   xi = 1,
   k = 4
)
public final class CharsKt extends CharsKt__CharKt {
   private CharsKt() {
   }
}

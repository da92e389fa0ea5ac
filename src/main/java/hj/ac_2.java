package hj;

import app.runtime.ah_2;

@ah_2(k = 4, aen = {1, 5, 1}, aep = {"kotlin/LazyKt__LazyJVMKt", "kotlin/LazyKt__LazyKt"}, aet = 1)
public final class ac_2 extends af_2 {
    private ac_2() {
    }
}

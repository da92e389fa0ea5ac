package hj;

import app.runtime.ah_2;

@ah_2(k = 4, aen = {1, 5, 1}, aep = {"kotlin/StandardKt__StandardKt", "kotlin/StandardKt__SynchronizedKt"}, aet = 1)
public final class bg_2 extends bi_2 {
    private bg_2() {
    }
}

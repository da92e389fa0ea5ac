package hj;

import app.runtime.ah_2;

@ah_2(k = 4, aen = {1, 5, 1}, aep = {"kotlin/PreconditionsKt__AssertionsJVMKt", "kotlin/PreconditionsKt__PreconditionsKt"}, aet = 1)
public final class av_2 extends ax_2 {
    private av_2() {
    }
}

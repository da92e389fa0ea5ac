package hj;

import app.runtime.ah_2;

// Maps ag_2 constants to the case indices used by switch statements over them.
@ah_2(aen = {1, 5, 1}, k = 3)
public final class ad_2 {
    public static final int[] $SwitchMap$hj$ag_2 = new int[ag_2.values().length];

    static {
        $SwitchMap$hj$ag_2[ag_2.SYNCHRONIZED.ordinal()] = 1;
        $SwitchMap$hj$ag_2[ag_2.PUBLICATION.ordinal()] = 2;
        $SwitchMap$hj$ag_2[ag_2.NONE.ordinal()] = 3;
    }
}

/*
 * Holds one int lookup table, filled once when the class loads, that turns a LazyThreadSafetyMode
 * value into a small case number.
 */
package hj;

import kotlin.LazyThreadSafetyMode;
import kotlin.Metadata;

// Maps LazyThreadSafetyMode constants to the case indices used by switch statements over them.
@Metadata(mv = {1, 5, 1}, k = 3)
public final class LazyThreadSafetyModeSwitchMap {
    // The table is indexed by ordinal and sized to all constants, so every mode has a slot:
    // SYNCHRONIZED gives 1, PUBLICATION 2 and NONE 3, and a constant not set below would read 0.
    public static final int[] $SwitchMap$kotlin$LazyThreadSafetyMode = new int[LazyThreadSafetyMode.values().length];

    static {
        $SwitchMap$kotlin$LazyThreadSafetyMode[LazyThreadSafetyMode.SYNCHRONIZED.ordinal()] = 1;
        $SwitchMap$kotlin$LazyThreadSafetyMode[LazyThreadSafetyMode.PUBLICATION.ordinal()] = 2;
        $SwitchMap$kotlin$LazyThreadSafetyMode[LazyThreadSafetyMode.NONE.ordinal()] = 3;
    }
}

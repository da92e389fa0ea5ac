/*
 * A null-safe emptiness check: null and zero-length sequences both count as empty.
 */
package util;

public class Strings {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}

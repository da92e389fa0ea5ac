// Stand-in for the SDK switch: answers whether the SDK is enabled (true unless a test sets it).
package com.appsflyer;

public class b_2 {
    /** The answer of ig(); only a test sets it. */
    public static boolean enabled = true;

    public static boolean ig() {
        return enabled;
    }
}

/*
 * Holds one constant key string, decoded once at class load.
 */
package app.android;

import text.codec.XorCodec;

public class ReportKeys {

    public static final String reportErrorKey = XorCodec.xorDecodeToString(new byte[]{}, "");

}

// Stand-in for the string codec that the original build shipped. The code's own strings stay
// hidden: every call answers the empty string, and no decoder is written here.
package text.codec;

public final class XorCodec {

    private XorCodec() {
    }

    public static String xorDecodeToString(byte[] data, String key) {
        return "";
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}

/*
 * Builds the message sent on connecting: one decoded key whose value is a nested object of two
 * decoded key-value pairs.
 */
package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

/**
 * The handshake the client sends when it connects: what kind of client it is and its version.
 */
public class Handshake {

    /**
     * A new object is built on every call; on a JSONException the stack trace is printed and
     * whatever was filled is returned.
     */
    public static JSONObject create() {
        JSONObject sys = new JSONObject();
        JSONObject handshake = new JSONObject();
        try {
            sys.put(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
            sys.put(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
            handshake.put(XorCodec.xorDecodeToString(new byte[]{}, ""), sys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return handshake;
    }
}

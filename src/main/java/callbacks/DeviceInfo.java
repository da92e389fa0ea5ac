/*
 * Packs a network or timing event's ten values into one JSON object for analytics. toJson writes
 * each field under its own decoded key. A null field is dropped by JSONObject.put, and value is
 * written as a number.
 */
package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

public class DeviceInfo implements JsonPayload {
    private final String eventID;
    private final String noun;
    private final String label;
    private final String eventTime;
    private final String key;
    private final double value;
    private final String url;
    private final String method;
    private final String status;
    private final String duration;

    public DeviceInfo(String eventID, String noun, String label, String eventTime, String key, double value, String url, String method, String status, String duration) {
        this.eventID = eventID;
        this.noun = noun;
        this.label = label;
        this.eventTime = eventTime;
        this.key = key;
        this.value = value;
        this.url = url;
        this.method = method;
        this.status = status;
        this.duration = duration;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), eventID);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), noun);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), label);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), eventTime);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), key);
            // A NaN or infinite value makes put throw, so the four fields after it are missing.
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), value);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), url);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), method);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), status);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), duration);
        } catch (JSONException e) {
            // After a JSONException, the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}

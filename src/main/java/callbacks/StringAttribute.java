package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

public class StringAttribute implements JsonPayload {
    private final String key;
    private final String value;

    public StringAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), key);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

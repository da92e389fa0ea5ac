package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

public class JsonParam implements JsonPayload {
    private final String category;
    private final JSONObject keyValues;

    public JsonParam(String category, JSONObject keyValues) {
        this.category = category;
        this.keyValues = keyValues;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), category);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), keyValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

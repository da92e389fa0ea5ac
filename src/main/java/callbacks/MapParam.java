package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import text.codec.XorCodec;

public class MapParam implements JsonPayload {
    private final String category;
    private final Map<String, Object> keyValues;

    public MapParam(String category, Map<String, Object> keyValues) {
        this.category = category;
        this.keyValues = keyValues;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), category);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), keyValues == null ? new JSONObject() : new JSONObject(keyValues));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

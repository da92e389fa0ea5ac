package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

public class StringParam implements JsonPayload {
    private final String category;
    private final String text;

    public StringParam(String category, String text) {
        this.category = category;
        this.text = text;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), category);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

public class IntParam implements JsonPayload {
    private final String category;
    private final int number;

    public IntParam(String category, int number) {
        this.category = category;
        this.number = number;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), category);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

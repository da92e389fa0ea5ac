/*
 * Base of the one-name, one-value events; subclasses only choose the type of the value.
 */
package callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.XorCodec;

/**
 * An event written as its name (category or key) and one value.
 */
abstract class PairPayload implements JsonPayload {
    private final String name;
    private final Object value;

    PairPayload(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Writes the name and the value under two decoded keys; a null name or value drops its key,
     * because put with null removes the mapping.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), name);
            json.put(XorCodec.xorDecodeToString(new byte[]{}, ""), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

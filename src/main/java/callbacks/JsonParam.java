/*
 * An event whose value is a nested JSON object of key-value pairs.
 */
package callbacks;

import org.json.JSONObject;

public class JsonParam extends PairPayload {

    public JsonParam(String category, JSONObject keyValues) {
        super(category, keyValues);
    }
}

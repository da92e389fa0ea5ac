/*
 * An event built from a map; a null map becomes an empty JSON object rather than null.
 */
package callbacks;

import java.util.Map;

import org.json.JSONObject;

public class MapParam extends PairPayload {

    public MapParam(String category, Map<String, Object> keyValues) {
        super(category, keyValues == null ? new JSONObject() : new JSONObject(keyValues));
    }
}

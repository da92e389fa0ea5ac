/*
 * Lets events of any shape become JSON through a single call.
 */
package callbacks;

import org.json.JSONObject;

/**
 * An analytics event that can be written as JSON.
 */
public interface JsonPayload {
    JSONObject toJson();
}

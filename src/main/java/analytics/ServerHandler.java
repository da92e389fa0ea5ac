/*
 * Sends the game's requests to the server over the realtime client and returns each reply to the
 * game's JS. Every public method builds one JSON string and goes through send. send posts the
 * string under a decoded route name. When the response arrives, send forwards the reply's JSON
 * text through ExportJavaFunction.CallBackToJS. Replies are not matched to the request that caused
 * them here.
 */
package analytics;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ResponseCallback;
import layaair.game.browser.ExportJavaFunction;
import net.RealtimeClient;
import protocol.MessageCodec;
import text.codec.XorCodec;

/**
 * Sends the game's server requests through the realtime client and hands each reply to the game.
 */
public class ServerHandler {

    private static final String TAG = "ServerHandler";

    private static final ServerHandler INSTANCE = new ServerHandler();

    public static ServerHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The one path for all requests; the callback runs once per reply.
     */
    private void send(String json) {
        Log.v(TAG, "send " + json);
        RealtimeClient.getInstance().getClient().send(XorCodec.xorDecodeToString(new byte[]{}, ""), json, new ResponseCallback() {
            @Override
            public void onResponse(MessageCodec.Message message) {
                JSONObject reply = message.getJson();
                // A reply with no JSON reaches the game as an empty string, never as null.
                ExportJavaFunction.CallBackToJS(ServerHandler.class, XorCodec.xorDecodeToString(new byte[]{}, ""), reply == null ? "" : reply.toString());
            }
        });
    }

    /**
     * Sends the values as one JSON array under a single decoded key, so [3, 7] becomes an object
     * holding [3,7]; a JSONException is printed and nothing is sent.
     */
    public void requestItems(List<Integer> values) {
        try {
            send(new JSONObject().put(XorCodec.xorDecodeToString(new byte[]{}, ""), new JSONArray(values)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the type and the map, turned into a nested JSON object, into one message; if building
     * fails, the whole message is dropped.
     */
    public void sendEvent(int type, Map<String, String> map) {
        try {
            send(new JSONObject()
                    .put(XorCodec.xorDecodeToString(new byte[]{}, ""), type)
                    .put(XorCodec.xorDecodeToString(new byte[]{}, ""), new JSONObject(map)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as sendEvent, but the second value is the behaviors string as given, not a nested
     * object.
     */
    public void sendMessage(int types, String behaviors) {
        try {
            send(new JSONObject()
                    .put(XorCodec.xorDecodeToString(new byte[]{}, ""), types)
                    .put(XorCodec.xorDecodeToString(new byte[]{}, ""), behaviors).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty object, {}, with no fields.
     */
    public void requestRefresh() {
        send(new JSONObject().toString());
    }

    /**
     * The string is sent unchanged; it is not parsed or checked here, so it must already be what
     * the server expects.
     */
    public void parseItem(String data) {
        send(data);
    }

    public void parseList(String lists) {
        send(lists);
    }
}

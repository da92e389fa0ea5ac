/*
 * Static analytics facade that wraps each event in a payload object (IntParam, StringParam,
 * MapParam, JsonParam, StringAttribute, DeviceInfo) and passes it through dispatch to one shared
 * backend with a realtime flag. init(Application, String) must run first, because it creates that
 * backend; until then each logging method logs an error and drops the event. init also starts a
 * SessionTracker whose listener turns session start and page leave into backend resume and pause
 * calls, and reports session end and heartbeats to MobclickAgent and as map events. The login
 * methods check their arguments, then on the app handler save credentials through AppUtils before
 * calling backend.disconnect.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import app.billing.DebugLog;
import com.appsflyer.TrackingSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.DeviceInfo;
import callbacks.IntParam;
import callbacks.JsonParam;
import callbacks.JsonPayload;
import callbacks.MapParam;
import callbacks.StringAttribute;
import callbacks.StringParam;
import filter.EventFilter;
import session.SessionListener;
import session.SessionTracker;
import app.android.AppContextAndHandler;
import app.billing.AppUtils;
import text.codec.XorCodec;

public class Analytics {
    /**
     * Log tag shared by every Log.v and Log.e call in this class.
     */
    private static String TAG = XorCodec.xorDecodeToString(new byte[]{}, "");

    /**
     * Set only inside init, and only while still null; if the LocalBackend or RemoteBackend
     * constructor throws, it stays null, so every entry point drops events and a later init call
     * runs the whole setup again.
     */
    private static Backend backend;

    /**
     * Exceptions from TrackingSdk are caught and printed so that a failure there never reaches the
     * logging caller.
     */
    private static void trackEvent(String label) {
        try {
            TrackingSdk.trackEvent(label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init() {
    }

    /**
     * Delegates with a fixed channel string, which decides the branch taken at the channel
     * comparison in the two-argument init.
     */
    public static void init(Application app) {
        init(app, XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    public static void setLogDebug(boolean enabled) {
    }

    /**
     * AppContextAndHandler.init runs on every call, but the rest runs only while no backend
     * exists, so repeated calls after a successful setup change nothing else; the session tracker
     * is started before the backend is assigned, so early callbacks find it null.
     */
    public static void init(Application app, String channel) {
        AppContextAndHandler.init(app);
        if (backend == null) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            // Records the current time in milliseconds under a fixed key through AppUtils.putLong.
            AppUtils.putLong(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), System.currentTimeMillis());
            try {
                // A failure to start the tracker is swallowed so that backend selection and the
                // startup events below still run.
                new SessionTracker().start(app, new SessionListener() {
                    @Override
                    public void onSessionStart() {
                        // Reaches the backend only if it exists; onResume skips silently when it
                        // is null.
                        Analytics.onResume();
                    }

                    @Override
                    public void onPageLeft() {
                        Analytics.onPause();
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void reportSessionEnd(String sessionId, long startTime, long duration) {
                        try {
                            // The (int) cast keeps only the low 32 bits of the long, so a duration
                            // above Integer.MAX_VALUE (2147483647) wraps to a negative value.
                            MobclickAgent.onEventValue(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), new HashMap(), (int) duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void reportHeartbeat(String sessionId, long sessionBase, long lastHeartbeat, long duration) {
                        try {
                            MobclickAgent.onEventValue(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), new HashMap(), (int) duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Failures of this second MobclickAgent call are discarded without
                        // printing.
                        try {
                            MobclickAgent.onEvent(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""));
                        } catch (Exception e) {

                        }
                        try {
                            // The four session values go into one JSONObject, stored as the single
                            // entry of the map; duration / 1000d turns 90500 into 90.5. realtime
                            // is true and needFilter false, so EventFilter is skipped.
                            Map<String, Object> args = new HashMap<>();
                            JSONObject events = new JSONObject();
                            events.put(XorCodec.xorDecodeToString(new byte[]{}, ""), sessionId);
                            events.put(XorCodec.xorDecodeToString(new byte[]{}, ""), sessionBase);
                            events.put(XorCodec.xorDecodeToString(new byte[]{}, ""), lastHeartbeat);
                            events.put(XorCodec.xorDecodeToString(new byte[]{}, ""), duration / 1000d);
                            args.put(XorCodec.xorDecodeToString(new byte[]{}, ""), events);
                            sendMapEvent(XorCodec.xorDecodeToString(new byte[]{}, ""), args, true, false);
                            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + (duration / 1000d));
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void reportPageView(String sessionId, long sessionBase, String pageName, long enterTime, long duration) {

                    }


                });
            } catch (Exception ignore) {
            }

            // TextUtils.equals tolerates a null channel, so a null argument cannot throw here.
            if (TextUtils.equals(channel, XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                try {
                    backend = new LocalBackend();
                    Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + channel);
                } catch (Exception e) {
                }
            } else {
                try {
                    backend = new RemoteBackend();
                    Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + channel);
                } catch (Exception e) {
                }
            }
            try {
                // Double-brace initialisation creates an anonymous HashMap subclass holding two
                // fixed pairs; it is sent unfiltered and not realtime.
                Map<String, Object> enviData = new HashMap<String, Object>() {
                    {
                        put(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
                        put(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
                    }
                };
                Analytics.sendMapEvent(XorCodec.xorDecodeToString(new byte[]{}, ""), enviData, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null map is passed straight into MapParam; with needFilter false, EventFilter
            // never sees it.
            sendMapEvent(XorCodec.xorDecodeToString(new byte[]{}, ""), null, true, false);
            try {
                MobclickAgent.onEvent(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""));
                Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The float is widened to double, so 0.1f arrives as 0.10000000149011612.
     */
    public static void logEventValue(String eventID, String noun, String label, String eventTime, String key, float value) {
        logEventValue(eventID, noun, label, eventTime, key, (double) value);
    }

    public static void logEventValue(String eventID, String noun, String label, String eventTime, String key, double value) {
        // Only the value fields are set; url, method, status and duration go to DeviceInfo as
        // null.
        logEventFull(eventID, noun, label, eventTime, key, value, null, null, null, null);
    }

    public static void logEventFull(String eventID, String noun, String label, String eventTime, String key, double value, String url, String method, String status, String duration) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + eventID + XorCodec.xorDecodeToString(new byte[]{}, "") + noun
                + XorCodec.xorDecodeToString(new byte[]{}, "") + key
                + XorCodec.xorDecodeToString(new byte[]{}, "") + value);
        // The two-argument dispatch forces realtime to true, so value events always go out
        // realtime.
        dispatch(XorCodec.xorDecodeToString(new byte[]{}, ""), new DeviceInfo(eventID, noun, label, eventTime, key, value, url, method, status, duration));
    }

    public static void logEventCount(String category, int number) {
        logEventCount(category, number, false);
    }

    public static void logEventCount(String category, int number, boolean realtime) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        // Logged before the empty check, so dropped categories still show in the verbose log.
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + category);


        // A null or empty category ends the call before anything is sent.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        dispatch(XorCodec.xorDecodeToString(new byte[]{}, ""), new IntParam(category, number), realtime);
        // Every count event that passes the checks is also sent to TrackingSdk under its category
        // name.
        trackEvent(category);
    }

    public static void logEventText(String category, String message) {
        logEventText(category, message, false);
    }

    public static void logEventText(String category, String text, boolean realtime) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + category);


        if (TextUtils.isEmpty(category)) {
            return;
        }
        dispatch(XorCodec.xorDecodeToString(new byte[]{}, ""), new StringParam(category, text), realtime);
        // Only categories ending with a fixed suffix are also sent to TrackingSdk; category is
        // non-null here because of the empty check.
        if (category.endsWith(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
            trackEvent(category);
        }
    }

    public static void logEventMap(String category, Map<String, Object> keyValues) {
        logEventMap(category, keyValues, false);
    }

    public static void logEventMap(String category, Map<String, Object> keyValues, boolean realtime) {
        // The public map path always asks for filtering; only the internal calls in init use
        // sendMapEvent with needFilter false.
        sendMapEvent(category, keyValues, realtime, true);

    }

    /**
     * Checks run in order: backend present, then category non-empty, then the filter if requested;
     * any failure returns without dispatching.
     */
    public static void sendMapEvent(String category, Map<String, Object> keyValues, boolean realtime, boolean needFilter) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));


        if (TextUtils.isEmpty(category)) {
            return;
        }

        // Short-circuit evaluation means EventFilter.getInstance is not called at all when
        // needFilter is false.
        if (needFilter && !EventFilter.getInstance().isMapEventAllowed(category, keyValues)) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + category);
            return;
        }

        dispatch(XorCodec.xorDecodeToString(new byte[]{}, ""), new MapParam(category, keyValues), realtime);
    }

    public static void logEventJson(String category, JSONObject keyValues) {
        logEventJson(category, keyValues, false);
    }

    /**
     * Unlike the other log methods, there is neither an empty-category check nor a filter, so a
     * null category reaches JsonParam.
     */
    public static void logEventJson(String category, JSONObject keyValues, boolean realtime) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        dispatch(XorCodec.xorDecodeToString(new byte[]{}, ""), new JsonParam(category, keyValues), realtime);
    }

    public static void logFilteredEvent(String key, String value) {
        logFilteredEvent(key, value, false);
    }

    /**
     * isPriority is what dispatch receives as its realtime flag.
     */
    public static void logFilteredEvent(String key, String value, boolean isPriority) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));

        if (TextUtils.isEmpty(key)) {
            return;
        }


        // The attribute filter always applies here; there is no way to bypass it, unlike
        // sendMapEvent.
        if (!EventFilter.getInstance().isAttributeAllowed(key, value)) {
            Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + key);
            return;
        }

        dispatch(XorCodec.xorDecodeToString(new byte[]{}, ""), new StringAttribute(key, value), isPriority);
    }

    public static void logEventJsonText(String category, String jsonData) {
        logEventJsonText(category, jsonData, false);

    }

    /**
     * Malformed jsonData throws JSONException, which is printed, and the event is dropped; valid
     * text goes through logEventJson, which checks the backend again.
     */
    public static void logEventJsonText(String category, String jsonData, boolean realtime) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }


        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));

        try {
            JSONObject json = new JSONObject(jsonData);
            logEventJson(category, json, realtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults realtime to true; only logEventFull uses this overload.
     */
    private static void dispatch(String category, JsonPayload payload) {
        dispatch(category, payload, true);
    }

    /**
     * Single point where events reach the backend; callers pass a fixed string as category while
     * the caller's own category travels inside the payload.
     */
    private static void dispatch(String category, JsonPayload payload, boolean realtime) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        backend.connect(category, payload, realtime);
    }

    /**
     * Returns silently when no backend exists, unlike the other entry points, which log an error.
     */
    public static void flush() {
        if (backend == null) {
            return;
        }
        backend.reconnect();
    }

    /**
     * Arguments are checked on the calling thread; storing them and disconnecting happen later on
     * the handler posted below.
     */
    public static void onLoginSuccess(String userId, String serverUrl) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(serverUrl)) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + userId + XorCodec.xorDecodeToString(new byte[]{}, "") + serverUrl);
                String tempUrl = serverUrl;
                // serverUrl is non-empty after the check above, so length() - 1 is at least 0;
                // only one trailing slash is trimmed, so "a/b//" becomes "a/b/".
                if (tempUrl.charAt(tempUrl.length() - 1) == '/') {
                    tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                }
                // The trimmed URL is saved before the replace below, and the replaced version goes
                // under a second key, so two keys hold the before and after forms.
                AppUtils.putString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), tempUrl);
                tempUrl = tempUrl.replace(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
                DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + tempUrl);


                AppUtils.putString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), userId);
                AppUtils.putString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), tempUrl);
                // Called after all three AppUtils writes on the same handler, so it runs only once
                // the new values are stored.
                backend.disconnect();
            }
        });
    }

    /**
     * userId must be positive; zero or a negative id is rejected along with an empty token or URL.
     */
    public static void onLoginWithToken(long userId, String token, String serverUrl) {
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        if (userId <= 0 || TextUtils.isEmpty(token) || TextUtils.isEmpty(serverUrl)) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // the token itself is kept out of the log
                DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + userId + XorCodec.xorDecodeToString(new byte[]{}, "")
                        + XorCodec.xorDecodeToString(new byte[]{}, "") + serverUrl);
                String tempUrl = serverUrl;
                if (tempUrl.charAt(tempUrl.length() - 1) == '/') {
                    tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                }
                // The two replace calls run in sequence on the trimmed URL; unlike onLoginSuccess,
                // only the final rewritten form is stored.
                tempUrl = tempUrl.replace(XorCodec.xorDecodeToString(new byte[]{}, ""), "");
                tempUrl = tempUrl.replace(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
                DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + tempUrl);
                AppUtils.putString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), tempUrl);
                AppUtils.putLong(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), userId);
                // The token is saved with AppUtils.putString under a fixed key, alongside the URL
                // and the numeric user id.
                AppUtils.putString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), token);
                backend.disconnect();
            }
        });
    }

    /**
     * The requested state is logged before the backend check, so it appears even when the call is
     * then dropped.
     */
    public static void setSessionActive(boolean active) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + active);
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        backend.setForeground(active);
    }

    /**
     * Reached only from the session listener; it skips silently when no backend exists, while
     * onPause logs an error in the same case.
     */
    private static void onResume() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (backend != null) {
            backend.onResume();
        }
    }

    /**
     * Reached only from the session listener's onPageLeft callback; a null backend is logged as an
     * error and the pause is dropped.
     */
    private static void onPause() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (backend == null) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }
        backend.onPause();
    }


}

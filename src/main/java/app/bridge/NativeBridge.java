/*
 * Static entry points that the game's script layer calls into through the LayaAir bridge. Most of
 * them forward to one singleton: ads (AdsManager), analytics (Analytics, Umeng MobclickAgent),
 * billing, device info, vibration, time sync or ServerHandler. Each report* method computes the
 * same value as its plain counterpart. Instead of returning it, it passes the value to
 * ExportJavaFunction.CallBackToJS with the caller's callback object, so the script receives it
 * asynchronously. Ad display, Umeng events, vibration and the deep link are posted to the shared
 * AppContextAndHandler handler and run there later. Queries, Analytics logging and billing calls
 * run on the calling thread.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.Log;

import app.android.AppContextAndHandler;
import com.umeng.analytics.MobclickAgent;

import app.billing.AppUtils;
import app.util.DeviceInfo;
import app.util.SplashOverlay;
import app.util.VibratorHelper;

import ads.rewarded.AdsManager;
import analytics.PurchaseManager;
import analytics.ServerHandler;
import analytics.TimeSync;
import app.analytics.Analytics;
import app.billing.BillingFacade;
import app.tracking2.ActivityTracker;
import text.codec.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeBridge {

    /**
     * Log tag shared by every log call in this class, including the raw script messages that
     * gameLog writes.
     */
    private static String TAG = XorCodec.xorDecodeToString(new byte[]{}, "");

    /**
     * 初始化完成
     */
    public static void init(String param) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The flag is set synchronously, before the delayed task below. Code reading
        // AppContext.initialized therefore sees true as soon as init returns, even while the
        // splash is still showing.
        AppContext.getInstance().initialized = true;


        // Splash dismissal and tracker start are deferred by 10 ms onto the handler's thread,
        // after this call has returned. The param argument is not read anywhere in the method.
        AppContextAndHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // 初始化完成
                SplashOverlay.getInstance().dismiss();
                AnalyticsTracker.getInstance().start();
            }
        }, 10);

    }

    /**
     * 提供玩家的信息
     */
    public static void onLoginSuccess(final String uid, final String utoken) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // uid and utoken go to Analytics as given; no null or empty check is made here.
        Analytics.onLoginSuccess(uid, utoken);
    }

    public static boolean hasRewardedVideoAd(final String id) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Availability is checked on the caller's thread, while showing the ad is posted to the
        // handler.
        return AdsManager.getInstance().hasRewardedVideo(id);
    }

    public static void reportRewardedVideoReady(final Object obj, final String id) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        boolean result = AdsManager.getInstance().hasRewardedVideo(id);
        // Runs the same check as hasRewardedVideoAd. The boolean is delivered through the callback
        // object under a fixed method name rather than returned.
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), result);
    }

    public static void showRewardedVideoAd(final String id) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // 显示视频广告
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdsManager.getInstance().showRewardedVideo(id);
            }
        });
    }

    public static boolean hasInterstitialAd(final String id) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return AdsManager.getInstance().hasInterstitialAd(id);
    }

    public static void reportInterstitialReady(final Object obj, final String id) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Same pattern as reportRewardedVideoReady, but for interstitials: the result goes back
        // through the callback instead of being returned.
        boolean result = AdsManager.getInstance().hasInterstitialAd(id);
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), result);
    }

    public static void showInterstitialAd(final String id) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdsManager.getInstance().showInterstitialAd(id);
            }
        });
    }

    public static void showBannerAd(final int type) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // 显示Banner
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // type is passed to AdsManager unchanged; this class gives it no meaning.
                AdsManager.getInstance().showBannerAd(type);
            }
        });
    }

    public static void dismissBannerAd() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // 隐藏Banner
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdsManager.getInstance().dismissBanner();
            }
        });
    }

    public static void logEvent(final String eventName) {
        // The short overload always records a non-immediate event (isImmediate false).
        logEvent(eventName, false);
    }

    public static void logEvent(final String eventName, boolean isImmediate) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + eventName + XorCodec.xorDecodeToString(new byte[]{}, "") + isImmediate);
        // An event whose name equals the decoded constant is dropped before it reaches Analytics.
        // The constant is the receiver of equals, so a null eventName does not match and is passed
        // on.
        if (XorCodec.xorDecodeToString(new byte[]{}, "").equals(eventName)) return;
        // Each call counts exactly one occurrence of the event.
        Analytics.logEventCount(eventName, 1, isImmediate);
    }

    public static void logEventStatus(final String eventName, final String value) {
        logEventStatus(eventName, value, false);
    }

    public static void logEventStatus(final String eventName, final String value, boolean isImmediate) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + eventName + XorCodec.xorDecodeToString(new byte[]{}, "") + value + XorCodec.xorDecodeToString(new byte[]{}, "") + isImmediate);
        // Same name filter as logEvent, so both counting and text events ignore that one name.
        if (XorCodec.xorDecodeToString(new byte[]{}, "").equals(eventName)) return;
        Analytics.logEventText(eventName, value, isImmediate);
    }

    public static void logEventNormal(final String eventName, final String jsonStr) {
        logEventNormal(eventName, jsonStr, false);
    }

    public static void logEventNormal(final String eventName, final String jsonStr, boolean isImmediate) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + eventName + XorCodec.xorDecodeToString(new byte[]{}, "") + isImmediate);
        // A null or empty JSON string logs an error and records nothing.
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        try {
            // Gson's default mapping for Object values turns JSON numbers into Double, so {"lv":3}
            // arrives as lv=3.0. Malformed JSON throws, is caught below, and the event is dropped
            // after the stack trace is printed.
            Map<String, Object> map = new Gson().fromJson(jsonStr, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Analytics.logEventMap(eventName, map, isImmediate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEventNormal(final String eventName, final Map<String, Object> map) {
        logEventNormal(eventName, map, false);
    }

    public static void logEventNormal(final String eventName, final Map<String, Object> map, boolean isImmediate) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + eventName + XorCodec.xorDecodeToString(new byte[]{}, "") + isImmediate);
        // Unlike the string overload, there is no empty check here. The map, even null, goes
        // straight to Analytics.
        Analytics.logEventMap(eventName, map, isImmediate);
    }

    public static void setLogDebug(boolean debug) {
        // Only logs the flag; nothing in this method changes any debug setting.
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + debug);
    }

    public static void reportError(final String error) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The error text is forwarded as is, with no local handling.
        com.appsflyer.ErrorReporter.reportError(error);
    }

    public static void onEvent(final String eventName) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Umeng calls use the application context from AppContextAndHandler and run on the
                // handler's thread.
                MobclickAgent.onEvent(AppContextAndHandler.getContext(), eventName);
            }
        });
    }

    public static void onEvent(final String eventName, final String label) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(AppContextAndHandler.getContext(), eventName, label);
            }
        });
    }

    public static void onEventMap(final String eventName, final String map) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // If the JSON cannot be turned into a map (jsonToMap returns null), the whole event is
        // skipped. onEventValue instead substitutes an empty map.
        final Map<String, String> data = AppUtils.jsonToMap(map);
        if (data != null) {
            AppContextAndHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // data is final and captured by the Runnable, so the parsed map is what is
                    // sent when the task later runs.
                    MobclickAgent.onEvent(AppContextAndHandler.getContext(), eventName, data);
                }
            });
        }
    }

    public static void onEventMap(final String eventName, final Map<String, String> map) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (map != null) {
            AppContextAndHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The map object is used when the task runs, not copied here, so changes made
                    // to it before then are also sent.
                    MobclickAgent.onEvent(AppContextAndHandler.getContext(), eventName, map);
                }
            });
        }

    }

    public static void onEventValue(final String eventName, final String map, int value) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        Map<String, String> data = AppUtils.jsonToMap(map);
        if (data == null) {
            // An unparsable attribute string still records the value. For example, bad JSON with
            // value 5 sends eventName with no attributes and value 5.
            data = new HashMap<>();
        }
        onEventValue(eventName, data, value);
    }

    public static void onEventValue(final String eventName, final Map<String, String> map, final int value) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The null check only matters for direct Java callers, because the string overload never
        // passes null.
        if (map != null) {
            AppContextAndHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEventValue(AppContextAndHandler.getContext(), eventName, map, value);
                }
            });
        }
    }

    public static void gameLog(final String message) {
        // The script's message is logged verbatim at verbose level under the shared tag.
        Log.v(TAG, message);
    }

    /**
     * 内购接口初始化是否成功
     */

    public static boolean isBillingInitSuccess() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Synchronous query of PurchaseManager's init state.
        return PurchaseManager.getInstance().isBillingInitSuccess();
    }

    public static void reportBillingInitState(final Object obj) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Same state as isBillingInitSuccess, returned through the callback object.
        boolean result = PurchaseManager.getInstance().isBillingInitSuccess();
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), result);
    }

    public static void launchBillingFlow(String sku) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + sku);
        // Purchase launch goes through BillingFacade, while consumption below calls
        // PurchaseManager directly.
        BillingFacade.launchBillingFlow(sku);
    }

    public static void consumeBillingIapPurchase(String sku) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + sku);
        PurchaseManager.getInstance().consumeBillingIapPurchase(sku);
    }


    public static boolean isNetworkAvailable() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Connectivity is checked with the application context on the caller's thread.
        return DeviceInfo.isNetworkConnected(AppContextAndHandler.getContext());
    }

    public static void reportNetworkAvailable(Object obj) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        final boolean result = DeviceInfo.isNetworkConnected(AppContextAndHandler.getContext());
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), result);
    }


    public static String countryLanguageCode() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The locale is read from the resource configuration, not from Locale.getDefault() as
        // countryCode does, so the two methods can report different locales.
        String result = AppContextAndHandler.getContext().getResources().getConfiguration().locale.toString();
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + result);
        // An empty locale string skips the normalization and is returned unchanged.
        if (!TextUtils.isEmpty(result)) {
            result = result.replace(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
            String[] splits = result.split(XorCodec.xorDecodeToString(new byte[]{}, ""));
            // A locale string that splits into three or more pieces is cut down to its first two
            // pieces, joined by the decoded separator. Strings with two or fewer pieces are kept
            // as replaced.
            if (splits.length > 2) {
                result = splits[0] + XorCodec.xorDecodeToString(new byte[]{}, "") + splits[1];
            }
        }
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + result);
        return result;
    }

    public static void reportCountryLanguageCode(final Object obj) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        String code = countryLanguageCode();
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), code);
    }

    public static String countryCode() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Locale.getCountry() returns an empty string when the default locale has no country, and
        // that empty value is returned as is.
        String result = Locale.getDefault().getCountry();
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + result);
        return result;
    }

    public static void reportCountryCode(final Object obj) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        String code = countryCode();
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), code);
    }

    public static String ipCountryCode() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The value returned is ActivityTracker's getUid(); no locale or network lookup is made
        // here.
        String result = ActivityTracker.getInstance().getUid();
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + result);
        return result;
    }

    public static void reportIpCountryCode(final Object obj) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        final String result = ActivityTracker.getInstance().getUid();
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), result);
    }

    public static double serverTimeMillis() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The server time is widened to double, which JavaScript numbers can hold. Millisecond
        // timestamps (around 1.7e12) lie far below 2^53, about 9.0e15, so the value stays exact.
        return TimeSync.getInstance().getServerTime();
    }

    public static long serverTimeMillisLong() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Same server time returned without conversion, for callers that want an integer type.
        return TimeSync.getInstance().getServerTime();
    }

    public static void reportServerTimeMillis(final Object obj) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        final long result = TimeSync.getInstance().getServerTime();
        ExportJavaFunction.CallBackToJS(obj, XorCodec.xorDecodeToString(new byte[]{}, ""), result);

    }

    public static void showMediationDebugger() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        try {
            // Any exception from opening the debugger is caught and printed, so the script call
            // never fails because of it.
            com.appsflyer.AdSdk.showMediationDebugger(AppContext.getInstance().activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //取消震动
    public static void vibrateCancel() {
        // Cancelling is queued on the handler like the vibrate calls, so it runs after any
        // vibration request posted before it.
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                VibratorHelper.cancelVibration(AppContextAndHandler.getContext());
            }
        });
    }

    //震动，duration持续时间
    public static void vibrateOneShot(final int duration, final int amplitude){
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // duration and amplitude are passed to VibratorHelper unchanged; no range check is
                // done here.
                VibratorHelper.vibrateOneShot(AppContextAndHandler.getContext(), duration, amplitude);
            }
        });
    }

    //震动，根据传入的数据决定
    public static void vibrateWaveform(final String param, final int repeat){
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // param is pattern text that VibratorHelper parses as JSON; repeat is forwarded
                // unchanged.
                VibratorHelper.vibratePatternFromJson(AppContextAndHandler.getContext(), param, repeat);
            }
        });
    }

    //获取参数值
    public static void pMaxGetConfig(String config) {

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Collects integer values from a JSON array stored under a fixed key of the config object.
        List<Integer> values = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONArray jsonArray = jsonObject.getJSONArray(XorCodec.xorDecodeToString(new byte[]{7, 12, 12, 83, 107, 90, 0, 16}, ""));
            for (int index = 0; index < jsonArray.length(); index++) {
                // The (Integer) cast throws for any element that org.json did not store as
                // Integer. For example, [3, 7, "x"] adds 3 and 7, fails on "x", and the catch
                // below keeps the two values already added.
                values.add((Integer) jsonArray.get(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty list (bad JSON, missing key, empty array or a failing first element) sends no
        // request at all.
        if (values.size() > 0) {
            ServerHandler.getInstance().requestItems(values);
        }
    }

    public static void pMaxCreate(final int type, final String action, final String music) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        try {
            Map<String, String> map = new HashMap<>();
            // action is always stored, even when null, since HashMap accepts null values; music is
            // added only when it is non-empty.
            map.put(XorCodec.xorDecodeToString(new byte[]{}, ""), action);
            if (!TextUtils.isEmpty(music))
                map.put(XorCodec.xorDecodeToString(new byte[]{}, ""), music);
            // type and the map go to ServerHandler, and any exception on the way is caught and
            // printed.
            ServerHandler.getInstance().sendEvent(type, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stuffCreate(final int types, final String behaviors) {

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        try {
            // types and behaviors are forwarded verbatim, with failures caught and printed.
            ServerHandler.getInstance().sendMessage(types, behaviors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pMaxInit() {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Asks ServerHandler to refresh; takes no input from the script.
        ServerHandler.getInstance().requestRefresh();
    }

    public static void orderHistory(String data) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // The raw order string is handed to ServerHandler for parsing; nothing is checked here.
        ServerHandler.getInstance().parseItem(data);
    }

    public static void updateOrderState(String lists) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        // As with orderHistory, the list string is parsed only inside ServerHandler.
        ServerHandler.getInstance().parseList(lists);
    }

    public static void openAppInPlay(final String packageName) {
        AppContextAndHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null or empty packageName falls back to this app's own package. The tracker
                // token and the AppContext activity are read only when the task runs, not when the
                // method is called.
                String pkg = TextUtils.isEmpty(packageName) ? AppContextAndHandler.getContext().getPackageName() : packageName;
                String token = ActivityTracker.getInstance().getToken();
                AppUtils.openDeepLink(AppContext.getInstance().activity, pkg, token);
            }
        });
    }

}

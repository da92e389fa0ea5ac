/*
 * Static helpers for the billing code: typed read and write wrappers over one private
 * SharedPreferences file, an encrypted string pair built on them, and network, package, manifest,
 * HTTP, sampling and JSON helpers. getPrefs caches the first preferences instance in a static
 * field, so every later call reuses it whatever Context is passed. Every write uses commit(), so
 * it blocks on disk I/O and the value is persisted before the method returns. String constants
 * come from XorCodec.xorDecodeToString at each call rather than being kept in fields.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.AesCipher;
import text.codec.XorCodec;

@SuppressLint("ApplySharedPref")
public class AppUtils {
    private static SharedPreferences prefs = null;
    /**
     * Synchronized so that two threads cannot both see null and open the file twice. The file name
     * is the package name plus a suffix from XorCodec. Once set, prefs is never reset, so the
     * Context from the first call decides the file.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + XorCodec.xorDecodeToString(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return prefs;
    }
    /**
     * All five setters silently drop the write when context is null. commit() writes synchronously
     * and its boolean result is ignored, so a failed write goes unnoticed.
     */
    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putInt(key, value).commit();
    }
    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putFloat(key, value).commit();
    }
    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putLong(key, value).commit();
    }
    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putString(key, value).commit();
    }
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
    /**
     * All getters return defValue for a null context without touching storage. If the key holds a
     * value of another type, SharedPreferences throws ClassCastException; getEncryptedString
     * catches this case for strings.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getInt(key, defValue);
    }
    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getFloat(key, defValue);
    }
    public static long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getLong(key, defValue);
    }
    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getString(key, defValue);
    }
    /**
     * defValue is unboxed when passed to SharedPreferences.getBoolean, so it must be non-null
     * whenever context is non-null.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getBoolean(key, defValue);
    }
    public static int dpToPx(Context context, int dp) {
        // Scales by display density and rounds to the nearest pixel: 16 dp at density 2.75 gives
        // 44.0, so 44; 3 dp gives 8.25, so 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    public static String normalizeSpaces(String s) {
        if (TextUtils.isEmpty(s))
            return "";
        // Null or empty input gives "". Otherwise every match of a regex from XorCodec becomes a
        // single space, then the ends are trimmed.
        return s.replaceAll(XorCodec.xorDecodeToString(new byte[]{}, ""), " ").trim();
    }
    /**
     * Picks a label from the active network type (Wi-Fi, mobile, other or none), each label a
     * fixed XorCodec string. Only for mobile is the network's extra info used, after normalizing;
     * it falls back to a constant when that is null or empty. A null context or missing
     * ConnectivityManager gives "".
     */
    public static String getNetworkName(Context context) {
        if (context == null) {
            return "";
        }
        String ntName = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (cm == null) {
            return "";
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                ntName = XorCodec.xorDecodeToString(new byte[]{}, "");
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                ntName = info.getExtraInfo();
                if (null != ntName) {
                    ntName = normalizeSpaces(ntName);
                }
                if (TextUtils.isEmpty(ntName)) {
                    ntName = XorCodec.xorDecodeToString(new byte[]{}, "");
                }
            } else {
                ntName = XorCodec.xorDecodeToString(new byte[]{}, "");
            }
        } else {
            ntName = XorCodec.xorDecodeToString(new byte[]{}, "");
        }

        return ntName;
    }

    public static boolean isProxy() {
        Properties prop = System.getProperties();
        String firstProperty = prop.getProperty(XorCodec.xorDecodeToString(new byte[]{}, ""));
        String secondProperty = prop.getProperty(XorCodec.xorDecodeToString(new byte[]{}, ""));
        String thirdProperty = prop.getProperty(XorCodec.xorDecodeToString(new byte[]{}, ""));
        String fourthProperty = prop.getProperty(XorCodec.xorDecodeToString(new byte[]{}, ""));
        // Only the presence of any of the four JVM system properties counts; their values are
        // never inspected.
        return firstProperty != null || secondProperty != null || thirdProperty != null || fourthProperty != null;
    }

    /**
     * Returns true at the first interface whose name contains one of two substrings or equals a
     * third; a null name is compared as "". A SocketException is logged and yields false.
     */
    public static boolean hasMatchingNetworkInterface() {
        try {
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                String name = ni.getName();
                if (name == null) name = "";
                if (name.contains(XorCodec.xorDecodeToString(new byte[]{}, "")) || name.equals(XorCodec.xorDecodeToString(new byte[]{}, "")) || name.contains(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            Log.e(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, ""));
            return false;
        }
        return false;
    }

    /**
     * Two independent steps, each swallowing and printing its own failure, so the second runs even
     * if the first throws. The first marks a one-String constructor accessible. The second calls a
     * static no-argument method to get an instance and sets a declared boolean field on it to
     * true.
     */
    public static void enableFlagByReflection() {
        try {
            Class.forName(XorCodec.xorDecodeToString(new byte[]{}, "")).getDeclaredConstructor(String.class).setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> targetClass = Class.forName(XorCodec.xorDecodeToString(new byte[]{}, ""));
            Method instanceMethod = targetClass.getDeclaredMethod(XorCodec.xorDecodeToString(new byte[]{}, ""));
            instanceMethod.setAccessible(true);
            Object instance = instanceMethod.invoke(null);
            Field flagField = targetClass.getDeclaredField(XorCodec.xorDecodeToString(new byte[]{}, ""));
            flagField.setAccessible(true);
            flagField.setBoolean(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchApp(Context context, String pkgName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (null != launchIntent) {
                // For one specific package, the launch intent's target is replaced by a fixed
                // component before starting.
                if (pkgName.equals(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                    launchIntent.setComponent(new ComponentName(XorCodec.xorDecodeToString(new byte[]{}, ""), XorCodec.xorDecodeToString(new byte[]{}, "")));
                }
                context.startActivity(launchIntent);
            } else {
                // The same short toast appears when the package has no launch intent and when
                // starting it throws.
                Toast.makeText(context, XorCodec.xorDecodeToString(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, XorCodec.xorDecodeToString(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts a package as installed only when it has a launcher intent, so a package without a
     * launcher activity reports false; any exception also yields false.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        boolean b = false;
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (null != launchIntent) {
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Returns "" if the lookup throws, including when the app has no meta-data bundle.
     * Bundle.getString gives null when the key is missing or holds a non-string value.
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
    public static int getUnixTime() {
        // Whole seconds since the Unix epoch: integer division drops the milliseconds before
        // narrowing to int.
        return (int) (System.currentTimeMillis() / 1000);
    }
    /**
     * Blocking call, so it must not run on the main thread. The body is paramsStr encoded in the
     * platform default charset, with 5-second connect and read timeouts. It returns the response
     * only for HTTP 200, with lines joined without line breaks. Any other status or an IOException
     * returns null, and the connection is closed in finally either way.
     */
    public static String postRequest(String url, String paramsStr) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod(XorCodec.xorDecodeToString(new byte[]{}, ""));
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream out = conn.getOutputStream();
            out.write(paramsStr.getBytes());
            out.flush();
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder strBuilder = new StringBuilder();
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    strBuilder.append(line);
                }
                bReader.close();
                return strBuilder.toString();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    public static String urlEncode(String s) {
        if (null == s || s.equals("")) {
            return "";
        }
        try {
            // The input is turned into bytes with the default charset and rebuilt as a String with
            // a named charset before URL-encoding. An unsupported charset name or any other
            // exception yields "".
            return URLEncoder.encode(new String(s.getBytes(), XorCodec.xorDecodeToString(new byte[]{}, "")), XorCodec.xorDecodeToString(new byte[]{}, ""));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the connect timeout is set here, so the read timeout stays at the platform default. It
     * has the same HTTP 200 and line-joining behaviour as postRequest, but it catches every
     * exception and returns null.
     */
    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            URL loginUrl = new URL(url);
            conn = (HttpURLConnection) loginUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod(XorCodec.xorDecodeToString(new byte[]{}, ""));
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }


    public static boolean isSampled(double percent) {
        if (percent >= 100) {
            return true;
        } else if (percent <= 0) {
            return false;
        }
        // floor(random*100) is an integer from 0 to 99, and the test passes when percent is at
        // least that value. With percent 30, values 0..30 pass, 31 of 100, so about 31%. With
        // percent 0.5, only 0 passes, so 1%.
        return percent >= Math.floor(Math.random() * 100);
    }

    public static boolean isDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Reads the manifest's debuggable flag; BillingFacade.initialize uses it to switch
        // DebugLog on or off.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    /** Reads a flat JSON object as a map of strings; null when the text is not such an object. */
    public static Map<String, String> jsonToMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns numbers, booleans and nested values into their text form instead
                // of failing.
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the store page of pkg, with token as the install referrer. */
    public static void openDeepLink(Activity activity, String pkg, String token) {
        Uri uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", pkg)
                .appendQueryParameter("referrer", token)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** Saves value encrypted with the package name. */
    public static void saveEncryptedString(Context context, String key, String value) {
        // Although putString tolerates a null context, context is dereferenced for the package
        // name first, so it must be non-null here.
        putString(context, key, AesCipher.encrypt(value, context.getPackageName()));
    }

    /** Reads a value that saveEncryptedString saved; defValue when none can be read. */
    public static String getEncryptedString(Context context, String key, String defValue) {
        String stored;
        try {
            stored = getString(context, key, null);
        } catch (ClassCastException e) {
            return defValue;
        }
        if (TextUtils.isEmpty(stored)) {
            return defValue;
        }
        String value = AesCipher.decrypt(stored, context.getPackageName());
        // A null from decrypt, such as for text that was not saved this way, falls back to
        // defValue.
        return value == null ? defValue : value;
    }
}

/*
 * Keeps one lazily created, private SharedPreferences file, named from the package name plus a
 * decoded suffix, behind typed put and get helpers. It also reads the debuggable flag, the version
 * code and manifest meta-data. Each put commits synchronously. A null Context makes puts do
 * nothing and makes gets return the default. The first Context that reaches getPrefs fixes the
 * file for the process, because the instance is cached in a static field.
 */
package app.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import text.codec.XorCodec;

@SuppressLint("ApplySharedPref")
public class PrefsHelper {
    /**
     * Set once by the first getPrefs call; Contexts passed later are not used to reopen the file.
     */
    private static SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    private synchronized static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + XorCodec.xorDecodeToString(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        // commit writes to disk on the calling thread before returning, which the class-level
        // ApplySharedPref suppression permits.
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
     * defValue must be non-null, because it is unboxed for SharedPreferences.getBoolean; the
     * result is boxed again.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Tests FLAG_DEBUGGABLE in the application flags. Unlike the prefs methods, it does not check
     * for a null context.
     */
    public static boolean isDebug(Context context) {
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    public static int getVersionCode(Context context) {
        // Uses getLongVersionCode on API 28 and above and versionCode below that, then turns the
        // value into an int through its decimal text, so 42 becomes "42" and then 42.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode())) : Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
    }

    /**
     * Prints the stack trace and returns null when the package manager cannot find this package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }


    /**
     * A key that is absent gives null from Bundle.getString. Any exception, such as a missing
     * meta-data bundle, is printed and gives an empty string.
     */
    public static String getMetaDataString(Context context, final String metaKey) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

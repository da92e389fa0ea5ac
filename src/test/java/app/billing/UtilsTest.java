/*
 * Checks static helpers in AppUtils and the two prefs helper classes. These cover typed preference
 * round trips found by reflection, the network name and proxy check, app launch and install lookup
 * through the shadow package manager, and manifest meta-data. They also cover dp conversion, the
 * space and URL text helpers, and the random sampling check.
 */
package app.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.android.PrefsHelper;
import app.android.PrefsHelperAlt;
import testsupport.Start;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * TYPES, PUT, VALUES and DEFAULTS are parallel by index: the method suffix, the put parameter
     * type, the value stored and the default passed to the getter.
     */
    private static final String[] TYPES = {"Int", "Float", "Long", "String", "Boolean"};
    private static final Class<?>[] PUT = {int.class, float.class, long.class, String.class, boolean.class};
    /**
     * 1L << 40 lies outside the int range, so a long getter that went through int would fail the
     * round trip.
     */
    private static final Object[] VALUES = {7, 1.5f, 1L << 40, "v", true};
    private static final Object[] DEFAULTS = {-1, -1f, -1L, "d", false};

    /**
     * For each type it checks three things: the default while the key is unset, the stored value
     * after put, and the default again when the context is null. The class's simple name is the
     * key prefix, e.g. "AppUtilsString", so the three classes never overwrite each other's keys.
     */
    private void roundTrips(Class<?> prefs) throws Exception {
        for (int i = 0; i < TYPES.length; i++) {
            String key = prefs.getSimpleName() + TYPES[i];
            // Index 4 is the boolean case, whose getter takes a boxed Boolean default while its
            // putter takes a primitive boolean.
            Class<?> get = i == 4 ? Boolean.class : PUT[i];
            Method getter = prefs.getMethod("get" + TYPES[i], Context.class, String.class, get);
            assertEquals(DEFAULTS[i], getter.invoke(null, app, key, DEFAULTS[i]));
            prefs.getMethod("put" + TYPES[i], Context.class, String.class, PUT[i]).invoke(null, app, key, VALUES[i]);
            assertEquals(VALUES[i], getter.invoke(null, app, key, DEFAULTS[i]));
            // A null context returns the default even though the key now holds a value.
            assertEquals(DEFAULTS[i], getter.invoke(null, null, key, DEFAULTS[i]));
        }
    }

    @Test
    public void preferences() throws Exception {
        roundTrips(AppUtils.class);
        roundTrips(PrefsHelper.class);
        roundTrips(PrefsHelperAlt.class);
        // all three use one file: the package name plus a hidden (empty) suffix
        assertEquals("v", PrefsHelper.getString(app, "AppUtilsString", null));
        assertEquals(7, app.getSharedPreferences(app.getPackageName(), 0).getInt("PrefsHelperAltInt", 0));
        // A put with a null context writes nothing to the shared file.
        AppUtils.putInt(null, "none", 1);
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("none"));
    }

    @Test
    public void networkNameAndProxy() {
        Start.network(true);
        // the connectivity service's name is hidden: no manager, no name
        assertEquals("", AppUtils.getNetworkName(app));
        // isProxy is false until the property below is set. The finally removes it so later tests
        // start without it.
        assertFalse(AppUtils.isProxy());
        System.getProperties().setProperty("", "127.0.0.1");
        try {
            assertTrue(AppUtils.isProxy());
        } finally {
            System.getProperties().remove("");
        }
    }

    @Test
    public void launchAndInstalled() throws Exception {
        // A single activity with a MAIN/LAUNCHER filter is registered so the package counts as
        // installed and has a launch target.
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        assertTrue(AppUtils.isAppInstalled(app, "com.example.game"));
        assertFalse(AppUtils.isAppInstalled(app, "com.example.none"));
        AppUtils.launchApp(app, "com.example.game");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(0, ShadowToast.shownToastCount());
        // For a package that is not installed, no activity starts and one toast is shown instead.
        AppUtils.launchApp(app, "com.example.none");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void metaData() {
        assertEquals("", AppUtils.getMetaData(app, "channel"));
        assertEquals("", PrefsHelper.getMetaDataString(app, "channel"));
        Bundle meta = new Bundle();
        meta.putString("channel", "play");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("play", AppUtils.getMetaData(app, "channel"));
        assertEquals("play", PrefsHelperAlt.getMetaDataString(app, "channel"));
        // A key missing from existing meta-data gives null, unlike the "" returned when the app
        // has no meta-data at all.
        assertNull(AppUtils.getMetaData(app, "other"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void textAndNumbers() {
        // hdpi has density 1.5, so 3 dp is 4.5 px, and the result 5 shows rounding rather than
        // truncation.
        assertEquals(5, AppUtils.dpToPx(app, 3));
        // hidden pattern "" matches between every two characters
        assertEquals("a     b", AppUtils.normalizeSpaces("a  b"));
        assertEquals("", AppUtils.normalizeSpaces(null));
        // hidden charset name: every text encodes to ""
        assertEquals("", AppUtils.urlEncode("a b&c"));
    }

    @Test
    public void sampling() {
        int hits = 0;
        for (int i = 0; i < 2000; i++) {
            // 100 and 99.5 always pass, and 0 and negative percents never do, on every one of the
            // 2000 draws.
            assertTrue(AppUtils.isSampled(100));
            assertTrue(AppUtils.isSampled(99.5));
            assertFalse(AppUtils.isSampled(0));
            assertFalse(AppUtils.isSampled(-5));
            if (AppUtils.isSampled(50)) hits++;
        }
        // percent >= floor(random * 100): 51 of the 100 draws pass at 50
        assertTrue(hits > 850 && hits < 1190);
    }
}

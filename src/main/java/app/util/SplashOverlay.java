/*
 * Covers the screen with one solid-colour view, placed over the activity's content until dismiss
 * removes it.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain full-screen cover shown while the game loads.
 */
public class SplashOverlay {

    private static final String TAG = "SplashOverlay";

    private static final SplashOverlay INSTANCE = new SplashOverlay();

    private View view;

    public static SplashOverlay getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        // Any earlier cover is removed first, so repeated calls never stack overlays.
        dismiss();
        view = new View(activity);
        view.setBackgroundColor(Color.rgb(32, 48, 96));
        // addContentView places the view above the content set with setContentView and fills the
        // window.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "shown");
    }

    public void dismiss() {
        // If the view is already detached, it is just forgotten; with nothing shown, the call does
        // nothing.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            Log.i(TAG, "dismissed");
        }
        view = null;
    }
}

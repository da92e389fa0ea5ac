// Stand-in for the LayaAir engine's bridge back to the game's JS (the host program, not rebuilt):
// logs each callback.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
    private static final String TAG = "LayaStub";

    public static void CallBackToJS(Object obj, String method, Object value) {
        // Nothing reaches JavaScript here, unlike LayaAir's CallBackToJS.
        Log.i(TAG, "CallBackToJS " + obj + " " + method + " " + value);
    }
}

/*
 * Plain public fields on one instance; MainActivity stores itself in activity during onCreate, and
 * initialized starts false.
 */
package app.bridge;

import android.app.Activity;

/**
 * What the bridge knows of the running game: the current activity and whether the game has
 * finished its start.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    public Activity activity;

    public boolean initialized;

    public static AppContext getInstance() {
        return INSTANCE;
    }
}

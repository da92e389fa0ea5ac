// Stand-in for the attribution service's event tracker (outside service, not rebuilt): answers its defaults, which a test may set.
package app.tracking;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public boolean enabled = true;
    public String userId = "";
    /** Sampling percent. */
    public float threshold = 100f;

    public void refreshState() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUserId() {
        return userId;
    }

    public float getThreshold() {
        return threshold;
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }
}

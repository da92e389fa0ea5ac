// Stand-in for the remote config service (outside service, not rebuilt): answers its defaults, which a test may set.
package app.session;

public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    /** Minimum seconds between interstitials. */
    public float minInterval = 0f;

    public float getMinInterval() {
        return minInterval;
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }
}

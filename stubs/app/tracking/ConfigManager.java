// Stand-in for the remote config service (outside service, not rebuilt): answers its defaults, which a test may set.
package app.tracking;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    /** Minimum seconds between interstitials. */
    public float thresholdValue = 0f;

    public float getThresholdValue() {
        return thresholdValue;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }
}

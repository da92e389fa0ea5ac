// Stand-in for the attribution service's install cache (outside service, not rebuilt): answers its defaults, which a test may set.
package app.tracking;

public class InstallCache {
    private static final InstallCache INSTANCE = new InstallCache();

    public String storedId = "";

    public String getStoredId() {
        return storedId;
    }

    public static InstallCache getInstance() {
        return INSTANCE;
    }
}

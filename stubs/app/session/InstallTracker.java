// Stand-in for the attribution service's install tracker (outside service, not rebuilt): answers its defaults, which a test may set.
package app.session;

public class InstallTracker {
    private static final InstallTracker INSTANCE = new InstallTracker();

    public boolean enabled = true;
    public String referrer = "";
    /** Sampling percent. */
    public float maxProgress = 100f;

    public void refreshState() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getReferrer() {
        return referrer;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public static InstallTracker getInstance() {
        return INSTANCE;
    }
}

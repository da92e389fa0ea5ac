// Stand-in for the attribution service's session manager (outside service, not rebuilt): answers its defaults, which a test may set.
package app.session;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public String cachedId = "";

    public String getCachedId() {
        return cachedId;
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }
}

/*
 * Keeps the gap between the server's Date header and the local clock, and adds it to local time.
 */
package analytics;

import java.util.Date;

import okhttp3.Response;

/**
 * The server's clock: the local clock plus the offset that the realtime server's handshake
 * response gave in its Date header.
 */
public class TimeSync {

    private static final TimeSync INSTANCE = new TimeSync();

    /**
     * Milliseconds added to the local clock, 0 until a Date header is seen; volatile so a read on
     * another thread sees the latest value.
     */
    private volatile long offset;

    public static TimeSync getInstance() {
        return INSTANCE;
    }

    public void update(Response response) {
        // A null response, or a missing or unparseable Date header, keeps the old offset.
        Date date = response == null ? null : response.headers().getDate("Date");
        if (date != null) {
            offset = date.getTime() - System.currentTimeMillis();
        }
    }

    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }
}

/*
 * The contract through which Analytics passes on events and lifecycle changes; LocalBackend is one
 * implementation.
 */
package app.analytics;

import callbacks.JsonPayload;

/**
 * A backend that Analytics hands its events and app state to.
 */
public interface Backend {

    /** Queues an event; realtime asks for it to be sent at once. */
    void connect(String path, JsonPayload payload, boolean realtime);

    void reconnect();

    void disconnect();

    void setForeground(boolean fg);

    void onResume();

    void onPause();

    void onError();
}

package app.analytics;

import callbacks.JsonPayload;

/**
 * A backend that Analytics hands its events and app state to.
 */
public interface ConnectionCallback {

    /** Queues an event; finish asks for it to be sent at once. */
    void connect(String path, JsonPayload callback, boolean finish);

    void reconnect();

    void disconnect();

    void setForeground(boolean fg);

    void onResume();

    void onPause();

    void onError();
}

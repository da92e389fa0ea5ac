/*
 * Backs analytics with a LegacyEventQueue. connect enqueues the event. Reconnect, disconnect,
 * pause and a move to the foreground each post message 1 to the queue.
 */
package app.analytics;

import android.util.Log;

import callbacks.JsonPayload;

/**
 * The backend that queues events in a LegacyEventQueue and flushes it.
 */
public class LocalBackend implements Backend {

    private final LegacyEventQueue queue = new LegacyEventQueue();

    /**
     * The queue is started in the constructor, before any event can be enqueued.
     */
    LocalBackend() {
        queue.init();
        Log.i("LocalBackend", "event queue started");
    }

    @Override
    public void connect(String path, JsonPayload payload, boolean realtime) {
        queue.enqueue(path, payload);
    }

    @Override
    public void reconnect() {
        queue.postMessage(1);
    }

    @Override
    public void disconnect() {
        queue.postMessage(1);
    }

    @Override
    public void setForeground(boolean fg) {
        // Going to the background posts nothing; only the move to the foreground does.
        if (fg) {
            queue.postMessage(1);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        queue.postMessage(1);
    }

    @Override
    public void onError() {
    }
}

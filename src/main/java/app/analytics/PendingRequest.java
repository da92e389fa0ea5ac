/*
 * One queued analytics event together with its upload bookkeeping.
 */
package app.analytics;

import java.util.concurrent.atomic.AtomicLong;

import callbacks.JsonPayload;

/**
 * An event waiting to be uploaded: its key and payload, its own id, the batch id it was sent
 * under (0 until sent) and how often it was sent.
 */
class PendingRequest {

    /**
     * Shared by all instances; AtomicLong keeps ids unique and increasing from 1, even when
     * requests are created on several threads.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final String key;
    private final JsonPayload payload;
    private final long id = NEXT_ID.getAndIncrement();
    /**
     * 0 until setTimestamp is called.
     */
    private long timestamp;
    /**
     * Starts at 0; nothing here increments it, so the owner sets it after each try.
     */
    private int retryCount;

    PendingRequest(String key, JsonPayload payload) {
        this.key = key;
        this.payload = payload;
    }

    String getKey() {
        return key;
    }

    JsonPayload getPayload() {
        return payload;
    }

    long getId() {
        return id;
    }

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}

/*
 * Wraps an OkHttp WebSocket made from one shared client. The constructor builds the request and
 * opens the socket at once. The inner Relay receives OkHttp's callbacks and re-posts them to the
 * main thread with this wrapper as the socket, so listeners never see the raw OkHttp object. A
 * CallState field, changed on the main thread except by cancel, gates delivery after cancellation
 * or close. send, close, queueSize and cancel forward to the inner socket, and they return false
 * or 0 when the URL could not be parsed.
 */
package net.solrodor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket that connects as soon as it is made and reports to its listener on the main looper,
 * with itself as the socket. A bad URL fails through the listener.
 */
public class HttpCall implements WebSocket {

    public enum CallState {
        CONNECTING,
        OPEN,
        FAILED,
        CANCELED
    }

    /**
     * One OkHttpClient serves all calls, so they share its connection pool and dispatcher; only
     * the connect timeout is set, to 10 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whatever
     * thread OkHttp used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Request request;
    /**
     * Volatile so that a setListener from any thread is seen. A posted task reads the field when
     * it runs, so a callback already queued also goes to the new listener.
     */
    private volatile WebSocketListener listener;
    private volatile CallState state = CallState.CONNECTING;
    /**
     * Stays null when the URL was rejected; every forwarding method checks for that.
     */
    private WebSocket socket;

    public HttpCall(String url, WebSocketListener listener) {
        this.listener = listener;
        Request built = null;
        try {
            // Any RuntimeException from building the request is turned into a listener failure
            // instead of escaping the constructor.
            built = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            // fail only posts, so the listener hears of the bad URL after the constructor has
            // returned; the posted task does not check for CANCELED.
            fail(e);
        }
        request = built;
        if (request != null) {
            // Connecting starts here, and OkHttp calls the Relay, not the caller's listener.
            socket = CLIENT.newWebSocket(request, new Relay());
        }
    }

    public CallState getState() {
        return state;
    }

    /** Points the later callbacks at another listener. */
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    private void fail(final Throwable t) {
        handler.post(() -> {
            state = CallState.FAILED;
            listener.onFailure(HttpCall.this, t, null);
        });
    }

    private class Relay extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            // Open, close and failure are checked against CANCELED inside the posted task, so a
            // cancel made before the task runs still suppresses them.
            handler.post(() -> {
                if (state == CallState.CANCELED) return;
                state = CallState.OPEN;
                listener.onOpen(HttpCall.this, response);
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            // Messages are checked before posting instead, so one received just before cancel can
            // still be delivered after it.
            if (state == CallState.CANCELED) return;
            handler.post(() -> listener.onMessage(HttpCall.this, text));
        }

        @Override
        public void onMessage(WebSocket webSocket, final ByteString bytes) {
            if (state == CallState.CANCELED) return;
            handler.post(() -> listener.onMessage(HttpCall.this, bytes));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close with the same code so the close handshake finishes and
            // onClosed follows; the listener is not told about this step.
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            handler.post(() -> {
                if (state == CallState.CANCELED) return;
                // onClosed marks the call CANCELED, so any later failure or message is dropped and
                // the listener hears of the end only once.
                state = CallState.CANCELED;
                listener.onClosed(HttpCall.this, code, reason);
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            handler.post(() -> {
                if (state == CallState.CANCELED) return;
                // A failure after CANCELED, from cancel or a normal close, is swallowed; otherwise
                // the state becomes FAILED, and response may be null.
                state = CallState.FAILED;
                listener.onFailure(HttpCall.this, t, response);
            });
        }
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public long queueSize() {
        return socket == null ? 0 : socket.queueSize();
    }

    @Override
    public boolean send(String text) {
        return socket != null && socket.send(text);
    }

    @Override
    public boolean send(ByteString bytes) {
        return socket != null && socket.send(bytes);
    }

    @Override
    public boolean close(int code, String reason) {
        // This only starts the close handshake; state keeps its value until onClosed sets
        // CANCELED.
        return socket != null && socket.close(code, reason);
    }

    @Override
    public void cancel() {
        // State is set before the socket is cancelled, so any failure OkHttp reports for the
        // cancellation is dropped when its task runs; cancel runs on the caller's thread, hence
        // the volatile field.
        state = CallState.CANCELED;
        if (socket != null) {
            socket.cancel();
        }
    }
}

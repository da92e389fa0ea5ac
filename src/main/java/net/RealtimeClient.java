/*
 * A singleton that owns one SocketClient for its lifetime. connect asks MirrorSelector to try the
 * given URLs, and the HttpCall that onResponse reports becomes the current socket. From then on,
 * the socket's binary frames go to client.onData, a loss or a close calls client.close, and
 * sendRaw writes through whichever socket is current. Nothing stops connect from being called
 * again, and a later winner then replaces the socket field.
 */
package net;

import android.util.Log;

import java.nio.ByteBuffer;

import analytics.TimeSync;
import net.solrodor.HttpCall;
import net.solrodor.MirrorSelector;
import net.valroza.SocketClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The realtime connection to the game's server: picks the first server that opens, sends the
 * hello, and hands the server's binary messages to its SocketClient.
 */
public class RealtimeClient {

    private static final String TAG = "RealtimeClient";

    private static final RealtimeClient INSTANCE = new RealtimeClient();

    private final SocketClient client = new SocketClient();
    /**
     * Volatile because it is set inside the selection callback and read by sendRaw on any thread;
     * it is null until some server has answered.
     */
    private volatile HttpCall socket;

    public static RealtimeClient getInstance() {
        return INSTANCE;
    }

    public SocketClient getClient() {
        return client;
    }

    public void connect(String... urls) {
        Log.i(TAG, "connect " + String.join(" ", urls));
        MirrorSelector.getInstance().start(urls, new MirrorSelector.SelectionListener() {
            @Override
            public void onResponse(HttpCall call, Response response) {
                Log.i(TAG, "connected to " + call.request().url());
                // Stored first, so sendRaw works from this point on.
                socket = call;
                TimeSync.getInstance().update(response);
                // Replaces the listener on this call, so its later callbacks come here. Only
                // binary frames are handled; text frames fall to WebSocketListener's default,
                // which does nothing.
                call.setListener(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        try {
                            // Copies the frame into a fresh array and wraps it, so the buffer
                            // starts at position 0 and SocketClient cannot touch okio's bytes.
                            client.onData(ByteBuffer.wrap(bytes.toByteArray()));
                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, "bad frame: " + e);
                        }
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        Log.e(TAG, "connection lost: " + t);
                        // socket is not cleared here or on close, so a later sendRaw goes to the
                        // ended call, whose send result becomes the return value.
                        client.close();
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        Log.i(TAG, "connection closed: " + code + " " + reason);
                        client.close();
                    }
                });
                // The hello goes out only after the listener is in place, so a reply to it reaches
                // the SocketClient.
                client.sendHello();
            }

            @Override
            public void onAllFailed() {
                // When every URL fails, only a log line is written and socket keeps its previous
                // value.
                Log.e(TAG, "no server could be reached");
            }
        });
    }

    public boolean sendRaw(byte[] message) {
        // The volatile field is read once, so the null check and the send use the same call. The
        // method returns false before any connection or when the call refuses the frame.
        HttpCall current = socket;
        return current != null && current.send(ByteString.of(message));
    }
}

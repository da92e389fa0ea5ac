package app.mirror;

import android.os.Handler;
import android.os.Looper;

import websocket.HandshakeResponse;
import websocket.WebSocket;
import websocket.WebSocketAdapter;

import text.codec.XorCodec;

public class SequentialRequest extends MirrorRequest {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private int nextIndex = 0;

    SequentialRequest(MirrorManager instance) {
        super(instance);
    }

    @Override
    String getName() {
        return XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    WebSocketAdapter callback = new WebSocketAdapter() {
        @Override
        public void onClose(WebSocket socket, int code, String reason) {
            checkAllFailed();
        }

        @Override
        public void onError(WebSocket socket, Throwable error, HandshakeResponse handshakeResponse) {
            checkAllFailed();
        }

        @Override
        public void onOpen(WebSocket socket, HandshakeResponse handshakeResponse) {
            if (hasWinner) return;
            hasWinner = true;

            mHandler.removeCallbacks(mRunnable);
            for (int i=0; i<attempts.length; i++) {
                Attempt attempt = attempts[i];
                if (attempt == null || attempt.request == null) continue;
                if (attempt.request == socket) {
                    winner = attempt;
                    if (attempt.attemptIndex != 0) {
                        attempt.weightEntry.setWeight(attempt.attemptIndex * 3 - 1);
                    }
                } else {
                    attempt.request.cancel();
                    attempts[i] = null;
                }
            }
            manager.save();
            manager.onSuccess(SequentialRequest.this, (SocketRequest) socket, handshakeResponse);
        }
    };

    @Override
    public void start() {
        super.start();
        mRunnable.run();
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (nextIndex > attempts.length-1) return;
            Attempt each = attempts[nextIndex];
            each.attemptIndex = nextIndex;
            each.request = new SocketRequest(each.url, callback);
            if (nextIndex >= attempts.length-1) return;
            nextIndex++;
            mHandler.postDelayed(mRunnable, (nextIndex + 1) * 1000);
        }
    };

}

/*
 * Opens the attempts one at a time, in weight order, on a main-looper timer and keeps the first
 * one to open. Attempt n (for n of 1 or more) starts n+1 seconds after the one before, so calls
 * can overlap. The first open stops the timer and cancels and clears every other started attempt.
 * It then scores the winner by its start position, saves the weights and reports success.
 */
package app.mirror;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import net.solrodor.HttpCall;
import text.codec.XorCodec;

public class SequentialRequest extends MirrorRequest {

    /**
     * Bound to the main looper, so the scheduled attempts start on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Position of the next attempt to start.
     */
    private int nextIndex = 0;

    SequentialRequest(MirrorManager instance) {
        super(instance);
    }

    @Override
    String getName() {
        return XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    WebSocketListener callback = new WebSocketListener() {
        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            checkAllFailed();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable error, Response handshakeResponse) {
            checkAllFailed();
        }

        @Override
        public void onOpen(WebSocket socket, Response handshakeResponse) {
            // Only the first socket to open is kept; later opens return here.
            if (hasWinner) return;
            hasWinner = true;

            mHandler.removeCallbacks(mRunnable);
            for (int i=0; i<attempts.length; i++) {
                Attempt attempt = attempts[i];
                if (attempt == null || attempt.request == null) continue;
                if (attempt.request == socket) {
                    winner = attempt;
                    if (attempt.attemptIndex != 0) {
                        // A winner that was not tried first scores 3 times its index minus 1; e.g.
                        // the third attempt (index 2) gets 5. A win at index 0 keeps weight 0.
                        attempt.weightEntry.setWeight(attempt.attemptIndex * 3 - 1);
                    }
                } else {
                    attempt.request.cancel();
                    // Nulling the slot drops the cancelled attempt from the array.
                    attempts[i] = null;
                }
            }
            manager.save();
            manager.onSuccess(SequentialRequest.this, (HttpCall) socket, handshakeResponse);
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
            // Returns once every attempt has been started.
            if (nextIndex > attempts.length-1) return;
            Attempt each = attempts[nextIndex];
            each.attemptIndex = nextIndex;
            each.request = new HttpCall(each.url, callback);
            // No further post after the last attempt, so nextIndex stays at the last index.
            if (nextIndex >= attempts.length-1) return;
            nextIndex++;
            // E.g. after index 0 starts, index 1 follows 2 seconds later, and after index 1
            // starts, index 2 follows 3 seconds later.
            mHandler.postDelayed(mRunnable, (nextIndex + 1) * 1000);
        }
    };

}

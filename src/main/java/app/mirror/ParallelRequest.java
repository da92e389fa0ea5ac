/*
 * Opens a call to every attempt's URL at once, and the first socket to open wins. Every open,
 * close or failure runs cancelOthers. That method ends the race when no call is still connecting,
 * or when a winner exists and at most one call is. It then scores the opened attempts by arrival
 * order, cancels every call but the winner's and saves the weights. Closes and failures also run
 * checkAllFailed.
 */
package app.mirror;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import net.solrodor.HttpCall;
import text.codec.XorCodec;

public class ParallelRequest extends MirrorRequest {
    /**
     * Set once the race has been scored, so later callbacks neither rescore nor save again.
     */
    private boolean finalized;
    /**
     * Number of sockets that have opened so far; it feeds the weight formula.
     */
    private int completedCount;
    /**
     * Arrival counter; the n-th socket to open gets order n.
     */
    private int sequence = 0;

    WebSocketListener callback = new WebSocketListener() {
        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            cancelOthers();
            checkAllFailed();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable error, @Nullable Response response) {
            cancelOthers();
            checkAllFailed();
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            for (int i=0; i<attempts.length; i++) {
                Attempt attempt = attempts[i];
                if (attempt == null) continue;
                if (attempt.request == null) continue;
                if (attempt.request != socket) continue;
                completedCount++;
                attempt.order = ++sequence;
                // Only the first socket to open is reported; later opens just get an order and a
                // count.
                if (!hasWinner) {
                    hasWinner = true;
                    winner = attempt;
                    manager.onSuccess(ParallelRequest.this, (HttpCall) socket, response);
                }
            }
            cancelOthers();
        }
    };

    ParallelRequest(MirrorManager instance) {
        super(instance);
    }


    private void cancelOthers() {
        if (finalized) return;
        int count = 0;
        for (Attempt each : attempts)  {
            if (each.request.getState() == HttpCall.CallState.CONNECTING) {
                count++;
            }
        }
        // Ends the race when a winner exists and at most one call is still connecting, or when
        // none is.
        if ((hasWinner && count <= 1) || count == 0) {
            finalized = true;
            // Record the ranking of the opened sockets and cancel all but the winner
            for (Attempt each : attempts) {
                if (each.order != 0 && each.order != attempts.length) {
                    // Weight is twice the attempt count minus order, minus completedCount, minus
                    // 1; e.g. with 4 attempts and 2 opened, the first opened gets 8-1-2-1 = 4 and
                    // the second 3. Unopened attempts (order 0) and the attempt whose order equals
                    // the attempt count keep 0.
                    each.weightEntry.setWeight(attempts.length * 2 - each.order - completedCount - 1);
                }
                if (each == winner) continue;
                // Losers are cancelled even if they opened after the winner.
                each.request.cancel();
            }
            manager.save();
        }
    }

    @Override
    String getName() {
        return XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    @Override
    public void start() {
        // The base class orders the attempts before any call is created.
        super.start();
        for (Attempt each : attempts) {
            each.request = new HttpCall(each.url, callback);
        }
    }
}

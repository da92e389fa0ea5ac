/*
 * Tries the sorted mirrors one at a time on a staggered schedule and keeps the first WebSocket
 * that opens. start() builds the candidates through FetchStrategy, then runs mRunnable, which
 * opens one HttpCall and reposts itself on a main-looper Handler with a growing delay. The shared
 * callback's onOpen picks the winner, stops further launches, cancels the rest, weights the
 * winner's sample, saves history and reports to the MirrorSelector; closes and failures only check
 * whether every call has failed.
 */
package net.solrodor;

import android.os.Handler;
import android.os.Looper;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.Response;

import text.codec.XorCodec;

/**
 * 依次延时发起请求，第一个成功的获胜
 */
public class DelayedStrategy extends FetchStrategy {
    private Handler mHandler;
    /**
     * Position of the next candidate mRunnable will launch; it also stops the reposting once it
     * reaches the last slot.
     */
    private int nextIndex = 0;


    @Override
    String getName() {
        return XorCodec.decode(new byte[]{}, "");
    }

    DelayedStrategy(MirrorSelector selector) {
        super(selector);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void start() {
        super.start();
        // The first candidate is launched at once on the caller's thread; later ones come from the
        // Handler on the main looper.
        mRunnable.run();
    }


    WebSocketListener callback = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket websocket, Response handshakeData) {
            if (!responded) {
                responded = true;
                // Removing the pending runnable stops any candidate not yet launched from being
                // opened after a winner exists.
                mHandler.removeCallbacks(mRunnable);
                for (int i = 0; i < candidates.length; i++) {
                    Candidate candidate = candidates[i];
                    if(candidate==null || candidate.call == null)
                        continue;
                    //如果是这个
                    if (candidate.call == websocket) {
                        winner = candidate;

                        // Weight is index*3-1, so the second launched mirror scores 2 and the
                        // third 5; the first launched keeps its sample weight of 0.
                        if(candidate.index!=0)
                            candidate.sample.setWeight(candidate.index *3 -1);
                    } else {
                        candidate.call.cancel();
                        // Nulled slots are skipped by later scans in this method and in
                        // notifyIfAllFailed.
                        candidates[i] = null;
                    }
                }
                selector.saveHistory();
                selector.onStrategyResponse(DelayedStrategy.this, (HttpCall) websocket,handshakeData);
            }
        }

        @Override
        public void onClosed(WebSocket websocket, int code, String reason) {
            notifyIfAllFailed();
        }

        @Override
        public void onFailure(WebSocket websocket, Throwable cause, Response handshakeData) {
            notifyIfAllFailed();
        }
    };


    /**
     * 逐个发起请求，每次间隔比上一次多一秒
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (nextIndex > candidates.length - 1)
                return;
            Candidate candidate = candidates[nextIndex];
            candidate.index = nextIndex;
            candidate.call = new HttpCall(candidate.url,callback);

            if (nextIndex >= candidates.length - 1)
                return;
            nextIndex++;
            // Delay grows with position: candidate 0 opens at start, 1 after 2 s, 2 after a
            // further 3 s (t = 5 s), and so on.
            mHandler.postDelayed(mRunnable, (nextIndex + 1) * 1000);
        }
    };


}

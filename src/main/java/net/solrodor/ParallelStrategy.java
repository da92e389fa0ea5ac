/*
 * Opens a WebSocket to every candidate at once and reports the first to open to the selector as
 * the winner. Each open records its opening order, and finishRace, run after every open, close or
 * failure, ends the race once a winner exists and at most one call is still connecting, or when
 * none is. It then sets history weights from the order, cancels every call but the winner and
 * saves history.
 */
package net.solrodor;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import text.codec.XorCodec;

/**
 * 第一个完成的获胜
 */
public class ParallelStrategy extends FetchStrategy {
    /**
     * Number of candidates whose socket has opened so far; it lowers every weight given in
     * finishRace.
     */
    private int responseCount;
    /**
     * Makes finishRace act only once per race.
     */
    private boolean finished;

    @Override
    String getName() {
        return XorCodec.decode(new byte[]{}, "");
    }

    private int orderCounter = 0;

    ParallelStrategy(MirrorSelector selector) {
        super(selector);
    }

    //单纯处理当第一个请求结束后，其它所有请求也随之结束
    private void finishRace() {
        if (finished)
            return;
        int running = 0;
        for (Candidate candidate : candidates) {
            if (candidate.call.getState()== HttpCall.CallState.CONNECTING)
                running++;
        }
        if ((responded && running<=1) || running==0) {
            finished = true;
            for (Candidate candidate : candidates) {
                //记录名次
                if(candidate.order !=0) {
                    if(candidate.order != candidates.length)
                        candidate.sample.setWeight(candidates.length * 2 - candidate.order - responseCount -1);
                }

                if (candidate != winner)
                    candidate.call.cancel();
            }
            selector.saveHistory();
        }
    }
    @Override
    public void start() {
        super.start();
        for (Candidate candidate : candidates) {
            // Every call shares one callback, which finds its candidate by comparing the socket
            // with each stored call.
            candidate.call = new HttpCall(candidate.url,callback);
        }
    }


   WebSocketListener callback=  new WebSocketListener() {
        @Override
        public void onOpen(WebSocket websocket, Response handshakeData) {

            for (int i = 0; i < candidates.length; i++) {
                Candidate candidate = candidates[i];
                if (candidate == null || candidate.call == null)
                    continue;
                //如果是这个
                if (candidate.call == websocket) {
                    responseCount++;
                    //记录顺序
                    candidate.order = ++orderCounter;
                    if (!responded) {
                        responded = true;
                        winner = candidate;
                        selector.onStrategyResponse(ParallelStrategy.this, (HttpCall) websocket,handshakeData);
                    }
                }
            }

            finishRace();
        }

        @Override
        public void onClosed(WebSocket websocket, int code, String reason) {
            finishRace();
            notifyIfAllFailed();
        }

        @Override
        public void onFailure(WebSocket websocket, Throwable cause, @Nullable Response handshakeData) {
            finishRace();

            notifyIfAllFailed();
        }


    };
}

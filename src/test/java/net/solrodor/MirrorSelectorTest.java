/*
 * Runs the MirrorRace scenario against MirrorSelector. The selector is created on the first start
 * and reused, so weights carry over between rounds. An anonymous subclass records the strategy of
 * each response so that state() can look up call states by URL.
 */
package net.solrodor;

import okhttp3.Response;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// instrumented so that System.currentTimeMillis follows the looper's clock
@Config(instrumentedPackages = "net.solrodor")
@RunWith(RobolectricTestRunner.class)
public class MirrorSelectorTest extends MirrorRace {

    private MirrorSelector selector;
    /**
     * Strategy of the most recent response; its candidates may contain null entries, which is why
     * state() checks for them.
     */
    private FetchStrategy last;

    @Override
    protected void start(String... urls) {
        if (selector == null) {
            selector = new MirrorSelector() {
                @Override
                public void onStrategyResponse(FetchStrategy strategy, HttpCall socket, Response response) {
                    last = strategy;
                    super.onStrategyResponse(strategy, socket, response);
                }
            };
        }
        selector.start(urls, new MirrorSelector.SelectionListener() {
            @Override
            public void onResponse(HttpCall socket, Response response) {
                won = socket;
            }

            @Override
            public void onAllFailed() {
                allFailed++;
            }
        });
    }

    @Override
    protected HttpCall.CallState state(String url) {
        for (FetchStrategy.Candidate c : last.candidates) {
            if (c != null && c.url.equals(url)) return c.call.getState();
        }
        // null when url was not among the last strategy's candidates.
        return null;
    }

    @Override
    protected int weight(String url) {
        return selector.sumWeights(url);
    }

    @Override
    protected int reloaded(String url) {
        // A new selector gets its weights only from storage, so this shows what was persisted.
        return new MirrorSelector().sumWeights(url);
    }
}

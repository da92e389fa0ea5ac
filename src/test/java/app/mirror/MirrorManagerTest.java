/*
 * Plugs MirrorManager into the shared MirrorRace scenarios. start builds one manager, subclassed
 * so that onSuccess also records the request, and reuses it across calls. The listener stores the
 * winner in won and counts total failures in allFailed. state finds the attempt for a URL in the
 * last successful request. weight reads the live manager's sums, while reloaded reads them from a
 * new instance.
 */
package app.mirror;

import net.solrodor.HttpCall;
import net.solrodor.MirrorRace;
import okhttp3.Response;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// instrumented so that System.currentTimeMillis follows the looper's clock
@Config(instrumentedPackages = "app.mirror")
@RunWith(RobolectricTestRunner.class)
public class MirrorManagerTest extends MirrorRace {

    private MirrorManager manager;
    private MirrorRequest last;

    @Override
    protected void start(String... urls) {
        // Built once per test instance, so weights gathered over several starts add up in the same
        // manager.
        if (manager == null) {
            manager = new MirrorManager() {
                @Override
                public void onSuccess(MirrorRequest request, HttpCall client, Response response) {
                    last = request;
                    super.onSuccess(request, client, response);
                }
            };
        }
        manager.start(urls, new MirrorManager.Listener() {
            @Override
            public void onResult(HttpCall client, Response response) {
                won = client;
            }

            @Override
            public void onFailed() {
                allFailed++;
            }
        });
    }

    @Override
    protected HttpCall.CallState state(String url) {
        // Null slots are skipped, and null comes back when the last successful request made no
        // attempt at that URL.
        for (MirrorRequest.Attempt a : last.attempts) {
            if (a != null && a.url.equals(url)) return a.request.getState();
        }
        return null;
    }

    @Override
    protected int weight(String url) {
        return manager.sumWeights(url);
    }

    @Override
    protected int reloaded(String url) {
        // A new MirrorManager shows only the weights that outlive the instance that gathered them.
        return new MirrorManager().sumWeights(url);
    }
}

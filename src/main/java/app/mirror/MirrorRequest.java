/*
 * Base for the mirror strategies. start() builds one Attempt per manager URL, records the URL's
 * summed past weight, attaches a fresh weight entry, and stores the attempts in descending weight
 * order. Subclasses then open an HttpCall for each attempt and set winner and hasWinner. They call
 * checkAllFailed so the manager hears when every attempt has ended failed or cancelled.
 */
package app.mirror;

import net.solrodor.HttpCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class MirrorRequest {

    /**
     * Attempt whose socket was accepted as the winner; the manager logs its URL on success.
     */
    Attempt winner;

    final protected MirrorManager manager;

    protected boolean hasWinner = false;

    protected Attempt[] attempts;

    abstract String getName();

    MirrorRequest(MirrorManager instance) {
        this.manager = instance;
    }

    /**
     * Per-URL race state: weight is the past total used for ordering, weightEntry is the new slot
     * a subclass may score, and order and attemptIndex are positions set by the subclasses.
     */
    class Attempt {
        String url;
        public MirrorManager.WeightEntry weightEntry;
        HttpCall request;
        public int weight;
        public int order;
        public int attemptIndex;
    }

    public void start() {

        // Build list of attempt objects for each URL
        String[] urls = manager.urls;
        List<Attempt> attemptList = new ArrayList<>();
        for (String url : urls) {
            Attempt item = new Attempt();
            item.url = url;
            // The sum is taken before newEntry appends, so the new zero entry has no effect on
            // this race's ordering.
            item.weight = manager.sumWeights(url);
            item.weightEntry = this.manager.newEntry(item.url);
            attemptList.add(item);
        }

        // order them
        Collections.sort(attemptList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareAttempts((Attempt) o1, (Attempt) o2);
            }

            public int compareAttempts(Attempt c1, Attempt c2) {
                int diff = c1.weight - c2.weight;
                if (diff > 0) {
                    return -1;
                } else if (diff < 0) {
                    return 1;
                }
                return 0;
            }

        });

        // push the attempts
        attempts = new Attempt[urls.length];
        for (int i=0; i<urls.length; i++) {
            attempts[i] = attemptList.get(i);
        }
    }


    /**
     * Counts attempts whose call is FAILED or CANCELED; a null slot or an attempt with no call yet
     * never counts, so onAllFailed fires only when the count equals the array length.
     */
    protected void checkAllFailed() {
        int closedCount = 0;
        for (int i=0; i<attempts.length; i++) {
            Attempt each = attempts[i];
            if (each == null) continue;
            if (each.request == null) continue;
            if (each.request.getState() == HttpCall.CallState.FAILED || each.request.getState() == HttpCall.CallState.CANCELED) {
                closedCount++;
            }
        }

        if (closedCount == attempts.length) {
            manager.onAllFailed(this);
        }
    }

}

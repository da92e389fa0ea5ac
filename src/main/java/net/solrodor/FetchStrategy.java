/*
 * Base for the mirror races: start() turns the selector's mirror list into Candidate entries
 * ranked by summed history weight, each with a fresh history sample. Subclasses then open an
 * HttpCall per candidate and set winner and responded. notifyIfAllFailed reports to the selector
 * once every slot holds a failed or cancelled call.
 */
package net.solrodor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *记录历史权重
 */
public abstract class FetchStrategy {
    protected final MirrorSelector selector;

    /**
     * score ranks the candidate, sample is this run's history record whose weight a subclass sets,
     * and index and order are the launch and opening positions the subclasses use.
     */
    class Candidate//这个对象配置一个url域名、一个权重、一个呼叫。
    {
        public MirrorSelector.Sample sample;
        public int score;
        public int index;
        public int order;
        String url;
        HttpCall call;
    }

    protected Candidate[] candidates;

    Candidate winner;
    /**
     * Set by the first onOpen so only one candidate becomes winner and the selector is told once.
     */
    protected boolean responded = false;

    abstract String getName();

    FetchStrategy(MirrorSelector selector) {
        this.selector = selector;
    }

    //把url域名按权重排序，分配一个call呼叫，并保存到candidates里
    public void start() {
        String[] urls = selector.mirrors;

        List<Candidate> list = new ArrayList<>();
        Candidate candidate;
        for (String url : urls) {
            candidate = new Candidate();
            candidate.url = url;
            // The score is read before addSample, so the new zero-weight sample does not count in
            // this run.
            candidate.score = selector.sumWeights(url);
            //本次对象
            candidate.sample = selector.addSample(url);
            list.add(candidate);
        }

        //降序排序
        Collections.sort(list, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate lhs, Candidate rhs) {

                // Higher score sorts first; Collections.sort is stable, so equal scores keep the
                // mirror list order.
                int r = lhs.score - rhs.score;
                if (r > 0)
                    return -1;
                if (r < 0)
                    return 1;
                return 0;
            }
        });
        candidates = new Candidate[urls.length];
        list.toArray(candidates);

    }

    protected void notifyIfAllFailed() {//网络故障时所有socket都CANCELED或FAILED
        int failed = 0;
        for (int i = 0; i < candidates.length; i++) {
            Candidate candidate = candidates[i];
            if(candidate == null || candidate.call == null)
                continue;
            if (candidate.call.getState() == HttpCall.CallState.FAILED || candidate.call.getState() == HttpCall.CallState.CANCELED)
                failed++;
        }
        // Null slots and calls not yet created are not counted, so any such slot keeps the failure
        // from being reported.
        if (failed == candidates.length) {
            selector.onStrategyFailed(this);
        }

    }


}

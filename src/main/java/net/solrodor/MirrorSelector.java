/*
 * Keeps a per-mirror history of up to ten weight samples, persisted as encrypted JSON, and runs
 * one race at a time to find a reachable WebSocket mirror. start() picks ParallelStrategy on the
 * first run or when five minutes have passed since the last reset, otherwise DelayedStrategy. The
 * strategy ranks mirrors with sumWeights, records a sample with addSample, writes weights and
 * calls saveHistory. Results come back through onStrategyResponse or onStrategyFailed, which pass
 * them to the listener given to start() only if the reporter is still the current strategy.
 */
package net.solrodor;

import androidx.collection.ArrayMap;

import app.billing.DebugLog;
import app.android.AppContextAndHandler;

import okhttp3.Response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.AppUtils;
import text.codec.XorCodec;

/**
 * 记录各镜像的历史权重，并选择请求策略
 */
public class MirrorSelector {
    // 服务器列表
    String mirrors[];
    /**
     * Five minutes (300000 ms); once exceeded, start() goes back to a full parallel race to
     * re-score mirrors.
     */
    private static final long SESSION_TIMEOUT_MS = 5 * 60 * 1000;
    private static final int MAX_HISTORY_SIZE = 10;
    private static String TAG = XorCodec.decode(new byte[]{}, "");
    private static MirrorSelector instance;
    private FetchStrategy strategy;

    private long lastSwitchTime = 0;
    private boolean firstRun = true;

    /**
     * Host to its samples, oldest first; addSample keeps each list at MAX_HISTORY_SIZE.
     */
    private final Map<String, List<Sample>> history = new ArrayMap<>();

    protected MirrorSelector() {

        lastSwitchTime = System.currentTimeMillis();
        loadHistory();
    }

    /**
     * Returns the host's score: the sum of its sample weights, with unknown hosts and null entries
     * counting 0.
     */
    public int sumWeights(String host)
    {
        if(!history.containsKey(host)) {
            return 0;
        }
        List<Sample> records = history.get(host);
        if(records == null) {
            return 0;
        }
        int sum = 0;
        //sum
        for (Sample record : records) {
            if(record==null) continue;
            sum+= record.weight;
        }
        return sum;
    }


    /**
     * The single instance is created on the first call, which also loads the saved history.
     */
    public static MirrorSelector getInstance() {
        if (instance == null) {
            instance = new MirrorSelector();
        }
        return instance;
    }

    /**
     * 加载主域名权重记录
     */
    private void loadHistory() {
        // Stored text is a JSON object mapping each host to an array of integer weights; a
        // non-integer element becomes weight 0.
        String save = AppUtils.getEncryptedString(AppContextAndHandler.getContext(),
                XorCodec.decode(new byte[]{}, ""), "");
        try {
            //注意并发
            JSONObject jo = new JSONObject(save);
            Iterator<String> iterator = jo.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                List<Sample> samples = new LinkedList<>();
                history.put(key, samples);
                JSONArray ja = jo.optJSONArray(key);
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++) {
                        Sample sample = new Sample();
                        sample.weight = ja.optInt(i, 0);
                        samples.add(sample);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error the exception is printed and hosts read before it stay in history.
            e.printStackTrace();
        }
    }

    /**
     * 保存主域名权重记录
     */
    public void saveHistory() {
        // Rewrites the whole map each time, one JSON array of weights per host in list order, the
        // format loadHistory reads back.
        try {
            JSONObject jo = new JSONObject();
            //注意并发

            for (Map.Entry<String, List<Sample>> entry : history.entrySet()) {
                String key = entry.getKey();
                JSONArray ja = new JSONArray();
                for (Sample sample : entry.getValue()) {
                    ja.put(sample.weight);
                }
                jo.put(key, ja);
            }
            AppUtils.saveEncryptedString(AppContextAndHandler.getContext(),
                    XorCodec.decode(new byte[]{}, ""), jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 为该域名新增一条记录，超过上限时移除最早的一条
     */
    Sample addSample(String host) {
        List<Sample> samples;
        Sample sample =new Sample();
        //注意并发
        if (!history.containsKey(host)) {
            samples = new LinkedList<>();
            history.put(host, samples);
        } else {
            samples = history.get(host);
        }
        samples.add(sample);
        // With ten samples already, adding an eleventh drops the oldest, so a host's score
        // reflects at most its last ten runs.
        if (samples.size() > MAX_HISTORY_SIZE)
            samples.remove(0);
        return sample;
    }

    public interface SelectionListener {
        void onResponse(HttpCall socket, Response handshakeData);
        void onAllFailed();
    }

    private SelectionListener listener;


    public static class Sample {
        public int weight;

        public void setWeight(int weight) {
            this.weight = weight;
        }

    }


    public void init() {

    }

    public void start(String[] mirrors, SelectionListener listener) {
        // The previous strategy is not stopped; its late results are dropped by the identity check
        // in onStrategyResponse and onStrategyFailed.
        this.listener = listener;
        this.mirrors = mirrors;
        if (firstRun) {
            firstRun = false;
            strategy = new ParallelStrategy(this);
        }
        else{
            // lastSwitchTime is set at construction and reset only here, so within five minutes of
            // the last reset DelayedStrategy is used.
            if (System.currentTimeMillis() - lastSwitchTime > MirrorSelector.SESSION_TIMEOUT_MS ) { //检查是否过期，重新开始评分
                strategy = new ParallelStrategy(this);
                lastSwitchTime=System.currentTimeMillis();
            } else
                strategy = new DelayedStrategy(this);
        }
        strategy.start();
    }

    public void onStrategyResponse(FetchStrategy strategy, HttpCall socket,Response handshakeData) {
        if(this.strategy != strategy)
            return;
        DebugLog.logDebug(TAG, strategy.getName() + XorCodec.decode(new byte[]{}, "") + strategy.winner.url);
        SelectionListener listener = this.listener;
        if(listener!=null)
            listener.onResponse(socket,handshakeData);
    }

    public void onStrategyFailed(FetchStrategy strategy) {
        if(this.strategy != strategy)
            return;

        SelectionListener listener = this.listener;
        if(listener!=null)
            listener.onAllFailed();
    }



}

/*
 * Keeps one lazily created shared manager that remembers, for each URL, up to ten integer weights,
 * and picks how to race a set of mirror URLs. The weight map is read from an encrypted preference
 * string in the constructor and written back by save(), which the request strategies call after
 * scoring their attempts. start() stores the URLs and listener. It then picks a ParallelRequest on
 * the first run or when more than five minutes have passed since the last parallel race, and a
 * SequentialRequest otherwise. The chosen request reports back through onSuccess or onAllFailed,
 * and only reports from the current strategy reach the listener.
 */
package app.mirror;

import androidx.collection.ArrayMap;

import app.billing.DebugLog;
import app.android.AppContextAndHandler;

import app.billing.AppUtils;

import okhttp3.Response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.solrodor.HttpCall;
import text.codec.XorCodec;

public class MirrorManager {

    /**
     * Cap on stored weights per URL; newEntry drops the oldest entry once a list grows past it.
     */
    private static final int MAX_ENTRIES = 10;

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static MirrorManager instance;

    private static String TAG = XorCodec.xorDecodeToString(new byte[]{}, "");

    /**
     * Five minutes; within this time after the last parallel race, start() picks the sequential
     * strategy.
     */
    private static final long REUSE_WINDOW_MS = 5 * 60 * 1000;

    private Listener listener;

    /**
     * Current strategy; callbacks are compared against it by identity, so those from older
     * requests are ignored.
     */
    private MirrorRequest strategy;

    /**
     * Package-visible so MirrorRequest.start can read the URLs passed to start().
     */
    String[] urls;

    /**
     * Set in the constructor and again each time the five-minute window has expired; the first
     * run's parallel race does not reset it.
     */
    private long lastStartTime = 0;

    private boolean firstRun = true;

    /**
     * One recorded score for a URL; a new entry starts at zero and changes only if a strategy
     * scores that attempt.
     */
    public static class WeightEntry {
        public int weight;

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    /**
     * Maps each URL to its recent weights, oldest first.
     */
    private final Map<String, List<WeightEntry>> weights = new ArrayMap<>();

    /**
     * Totals a URL's stored weights and skips null entries; e.g. weights 5, 0 and 2 give 7. An
     * unknown URL gives 0, which sorts it after any URL with a positive total.
     */
    public int sumWeights(String url) {
        if (!weights.containsKey(url)) return 0;
        List<WeightEntry> entries = weights.get(url);
        if (entries == null) return 0;
        int result = 0;
        for (WeightEntry e : entries) {
            if (e == null) continue;
            result += e.weight;
        }
        return result;
    }

    /**
     * Constructeur protégé
     */
    protected MirrorManager() {
        // Starts the five-minute window at construction, so the first later start is measured from
        // here.
        lastStartTime = System.currentTimeMillis();
        load();
    }

    public static MirrorManager getInstance() {
        if (instance == null) {
            instance = new MirrorManager();
        }

        return instance;
    }

    private void load() {
        // Falls back to an empty string when nothing is stored; parsing that throws JSONException,
        // which is printed and leaves the map with whatever was read before the error.
        String raw = AppUtils.getEncryptedString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), "");
        try {

            JSONObject obj = new JSONObject(raw);
            Iterator<String> keys = obj.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                List<WeightEntry> entries = new LinkedList<WeightEntry>();
                // The list is registered before the value is checked, so a key whose value is not
                // an array still gets an empty list.
                weights.put(key, entries);
                JSONArray weightList = obj.optJSONArray(key);
                if (weightList == null) continue;
                for (int i=0; i<weightList.length(); i++) {
                    WeightEntry entry = new WeightEntry();
                    // Elements that are not numbers become weight 0.
                    entry.weight = weightList.optInt(i, 0);
                    entries.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes every URL's weights as an object of integer arrays, oldest first, and stores the text
     * encrypted.
     */
    public void save() {
        try {
            JSONObject obj = new JSONObject();
            Set<Map.Entry<String, List<WeightEntry>>> entries = weights.entrySet();
            for (Map.Entry<String, List<WeightEntry>> entry : entries) {
                String key = entry.getKey();
                JSONArray weightList = new JSONArray();
                List<WeightEntry> value = entry.getValue();
                for (WeightEntry e : value) {
                    weightList.put(e.weight);
                }
                obj.put(key, weightList);
            }
            AppUtils.saveEncryptedString(AppContextAndHandler.getContext(), XorCodec.xorDecodeToString(new byte[]{}, ""), obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init() {

    }

    /**
     * Appends a fresh zero-weight entry to the URL's history, creating the list if it is absent,
     * and trims from the front so at most ten remain; e.g. an eleventh call removes the first
     * entry. The caller scores the returned entry later.
     */
    WeightEntry newEntry(String url) {
        WeightEntry newW = new WeightEntry();
        List<WeightEntry> list = null;
        if (!weights.containsKey(url)) {
            list = new LinkedList<WeightEntry>();
            weights.put(url, list);
        } else {
            list = weights.get(url);
        }
        list.add(newW);
        if (list.size() > MAX_ENTRIES) {
            list.remove(0);
        }

        return newW;
    }

    public void start(String[] urls, Listener listener) {
        this.listener = listener;
        this.urls = urls;
        // The first start always races in parallel and leaves lastStartTime at its construction
        // value.
        if (firstRun) {
            firstRun = false;
            strategy = new ParallelRequest(this);
        } else if ((System.currentTimeMillis() - lastStartTime) > REUSE_WINDOW_MS) {
            strategy = new ParallelRequest(this);
            lastStartTime = System.currentTimeMillis();
        } else {
            strategy = new SequentialRequest(this);
        }

        strategy.start();

    }

    public void onSuccess(MirrorRequest request, HttpCall client, Response response) {
        // Drops results from a request that has been replaced by a newer start, so a superseded
        // race cannot notify the new listener.
        if (strategy != request) return;
        DebugLog.logDebug(TAG, request.getName() + XorCodec.xorDecodeToString(new byte[]{}, "") + request.winner.url);
        if (listener != null) {
            listener.onResult(client, response);
        }
    }

    public void onAllFailed(MirrorRequest request) {
        if (strategy != request) return;
        if (listener != null) {
            listener.onFailed();
        }
    }

    public interface Listener {

        void onResult(HttpCall client, Response response);
        void onFailed();

    }
}

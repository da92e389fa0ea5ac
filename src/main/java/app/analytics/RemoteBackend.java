/*
 * Implements Backend by collecting requests in memory and uploading them in batches from a private
 * handler thread, with a one-minute timer on the shared app handler as a fallback. connect queues
 * each request and flushes after ten requests or for realtime ones; flush, reconnect, disconnect,
 * onPause and setForeground(true) all post the same coalesced message that runs processQueue.
 * Before any batch goes out, fetchInitialId must obtain a starting number from the server;
 * sendBatch then numbers requests after the in-memory maxSentId, and handleServerResponse requeues
 * entries the server reports as failed. Uploading is skipped while setForeground(false) is in
 * effect.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.billing.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.JsonPayload;
import app.android.AppContextAndHandler;
import text.codec.XorCodec;
import app.android.PrefsHelper;
import app.billing.AppUtils;
import app.util.DeviceInfo;

public class RemoteBackend implements Backend {

    private static String TAG = "";

    static {
        TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    private final Context mContext;
    private final List<PendingRequest> pendingEvents = new LinkedList<>();

    /**
     * Each run flushes and then re-posts itself, so after the constructor the queue is offered to
     * the worker at least once a minute.
     */
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
            scheduleFlush();
        }
    };
    long lastFlushTime = 0L;
    int retryCount = 0;
    //发送下一个批次的起始id
    private long id;

    //在服务器返回的已发送消息id中，保留最大值
    private long maxSentId;

    private Handler handler;
    private HandlerThread handlerThread;
    private boolean enabled = true;

    private final Map<String, List<PendingRequest>> eventsByKey = new HashMap<String, List<PendingRequest>>();
    /**
     * Counts connect calls since the last threshold flush; reset when it reaches 10 or a realtime
     * request flushes.
     */
    private int pendingCount = 0;
    /**
     * Held for a whole processQueue pass, so the enabled check and the send happen as one step.
     */
    private final Object lock = new Object();
    /**
     * Set only after fetchInitialId gets a starting id; until then processQueue uploads nothing.
     */
    private boolean initialized = false;
    private boolean debugMode = false;

    /**
     * initHandler must run before fetchInitialId, because a successful fetch calls flush, which
     * posts to the handler. The fetch here runs on the constructing thread; it needs a saved pid
     * of at least 0, while processQueue additionally requires it to be positive.
     */
    RemoteBackend() {
        id = System.currentTimeMillis();
        maxSentId = 0L;
        mContext = AppContextAndHandler.getContext();
        debugMode = PrefsHelper.isDebug(mContext);
        initHandler();
        scheduleFlush();

        long savedPid = AppPrefs.getSavedLong();
        String savedKey = AppPrefs.getSavedValue();
        if (savedPid >= 0 && !TextUtils.isEmpty(savedKey)) {
            fetchInitialId();
        }
    }

    @Override
    public void connect(String path, JsonPayload payload, boolean realtime) {
        // Example: with nine requests already counted, the tenth reaches the threshold, resets the
        // count and flushes; a realtime request flushes at once whatever the count.
        pendingCount++;
        synchronized (pendingEvents) {
            pendingEvents.add(new PendingRequest(path, payload));
        }
        DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + path);
        // 如果待发送离的事件超过10，或者是关键操作需要立刻发送的，立刻执行
        if (pendingCount >= 10 || realtime) {
            pendingCount = 0;
            flush();
        }
    }

    /**
     * Dropping a waiting message of the same type before sending merges repeated flushes into a
     * single queued pass.
     */
    public void postMessage(int type) {
        handler.removeMessages(type);
        handler.sendEmptyMessage(type);
    }

    public void flush() {
        postMessage(1);
    }

    /**
     * Removing before posting keeps at most one pending flushTask, so each call restarts the
     * one-minute delay; exceptions from the shared handler are swallowed, making scheduling best
     * effort.
     */
    private void scheduleFlush() {
        try {
            AppContextAndHandler.getHandler().removeCallbacks(flushTask);
        } catch (Exception ignored) {

        }
        try {
            AppContextAndHandler.getHandler().postDelayed(flushTask, 60 * 1000);
        } catch (Exception ignored) {

        }
    }

    private void cancelFlush() {
        try {
            AppContextAndHandler.getHandler().removeCallbacks(flushTask);
        } catch (Exception ignored) {

        }
    }

    private void initHandler() {
        handlerThread = new HandlerThread(XorCodec.xorDecodeToString(new byte[]{}, ""));
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    processQueue();
                }
            }
        };
    }

    /**
     * Runs on the worker thread and leaves the queue untouched when offline, when the saved value
     * is empty or the saved pid is not positive, or while disabled. Before the starting id is
     * known it only attempts the fetch; a successful fetch posts another flush, and that later
     * pass does the upload.
     */
    private void processQueue() {

        if (!DeviceInfo.isNetworkConnected(mContext)) {
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        if (TextUtils.isEmpty(AppPrefs.getSavedValue())
                || AppPrefs.getSavedLong() <= 0) {
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
            return;
        }

        // 如果还没获取最大id，先去服务器获取并更新
        if (!initialized) {
            fetchInitialId();
            return;
        }

        // 非APP前台不启用网络请求的处理
        synchronized (lock) {
            if (!enabled) {
                Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
                return;
            }

            List<PendingRequest> batchList;
            synchronized (pendingEvents) {
                if (pendingEvents.size() == 0) {
                    return;
                }

                // Moving every request out under the list lock hands this pass the whole backlog;
                // connect calls during the upload add to the emptied list.
                batchList = new LinkedList<PendingRequest>();
                Iterator<PendingRequest> itr = pendingEvents.iterator();
                while (itr.hasNext()) {
                    batchList.add(itr.next());
                    itr.remove();
                }
            }

            if (!batchList.isEmpty()) {

                // backup pending data for retry
                List<PendingRequest> backupList = new LinkedList<PendingRequest>(
                        batchList);

                boolean sent = sendBatch(batchList);

                // On a whole-batch failure every request loses its number and retry count and
                // returns to the head of the queue, so the next attempt numbers it after the
                // current maxSentId and counts as a first send again.
                if (!sent) {
                    for (PendingRequest event : backupList) {
                        event.setTimestamp(0);
                        event.setRetryCount(0);
                    }
                    synchronized (pendingEvents) {
                        pendingEvents.addAll(0, backupList);
                    }
                    batchList.clear();
                }
            }
        }
    }

    /**
     * Returns true only when a response arrives, its result code is 0 and it carries a data
     * object; anything else, including a JSON error while building the request, returns false so
     * processQueue requeues the batch. Each attempt raises every request's retry count by one, and
     * unnumbered requests take the next numbers after maxSentId. Example: maxSentId 100 and three
     * new requests give 101, 102 and 103, raise maxSentId to 103 and send 103 as the last id.
     */
    private boolean sendBatch(List<PendingRequest> batchList) {

        long pid = AppPrefs.getSavedLong();

        String appVersion = PrefsHelper.getPackageInfo(AppContextAndHandler.getContext()).versionName;
        int versionCode = PrefsHelper.getVersionCode(AppContextAndHandler.getContext());
        int nowDate = AppUtils.getUnixTime();
        JSONArray dataArray = new JSONArray();
        JSONObject dataJson = new JSONObject();

        try {
            // /////////prepare request//////////////
            long lastPendingId = getLastSentId();
            long timeStamp = lastPendingId;
            for (PendingRequest pending : batchList) {
                pending.setRetryCount(pending.getRetryCount() + 1);
                if (pending.getTimestamp() == 0) {

                    lastPendingId++;
                    updateMaxSentId(lastPendingId);
                    pending.setTimestamp(lastPendingId);
                }

                // timeStamp ends as the number of the last request in the list, whether newly
                // assigned or kept from an earlier attempt.
                timeStamp = pending.getTimestamp();
                JSONObject entry = new JSONObject();

                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getTimestamp
                        ());

                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getId
                        ());

                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getKey());

                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending
                        .getPayload().toJson());

                dataArray.put(entry);

            }

            // / prepare http request params
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pid);
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), AppPrefs
                    .getSavedValue());
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), timeStamp);
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""),
                    nowDate);
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), appVersion);
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), versionCode);
            // The array is added in its string form, so the entries travel as one encoded string
            // field rather than a nested JSON array.
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), dataArray.toString());
            // The request counter grows by one per batch and is lifted to the current time when
            // behind. Example: id 1000 with the clock at 5000 sends 5000; a second batch in the
            // same millisecond sends 5001.
            id++;

            long now = System.currentTimeMillis();
            if (now > id) {
                id = now;// 保证id不小于当前时间戳
            }
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), id);

            Log.d(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + timeStamp
                    + XorCodec.xorDecodeToString(new byte[]{}, "") + id);

            String request = dataJson.toString();
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + request);

            // ////////////////http////////////////
            String resultString = AppUtils.postRequest(getRequestUrl(), request);

            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + resultString);

            // ////////////process http response////////////////
            if (resultString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    long successCode = jsonObject.getLong(XorCodec.
                            xorDecodeToString(new byte[]{}, ""
                                    ));
                    if (successCode != 0) {

                        return false;
                    }

                    JSONObject data = jsonObject.getJSONObject(XorCodec.
                            xorDecodeToString(new byte[]{}, ""));
                    // Exceptions inside handleServerResponse are caught there, so once the data
                    // object is read this method returns true.
                    handleServerResponse(data, batchList);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            } else {

                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Entries are matched by comparing each reported id with the requests' timestamp field. Only
     * those reported with errno -1 and a retry count of 1, their first attempt, lose their number
     * and go back to the head of the queue; one failing a second time is dropped. maxSentId is
     * then raised to the server's value if higher. getLong, getString and getJSONArray throw on a
     * missing key, so such a response ends in the catch with nothing requeued and maxSentId
     * unchanged.
     */
    private void handleServerResponse(JSONObject data,
                                       List<PendingRequest> batchList) {
        try {

            long timestamp = data.getLong(XorCodec.xorDecodeToString(new byte[]{}, ""));

            data.getString(XorCodec.xorDecodeToString(new byte[]{}, ""));

            // 每条消息发送结果的数组
            JSONArray statusArray = data.getJSONArray(XorCodec
                    .xorDecodeToString(new byte[]{}, ""));

            List<PendingRequest> retryList = new LinkedList<PendingRequest>();
            if (statusArray != null && statusArray.length() > 0
                    && batchList != null && batchList.size() > 0) {
                for (int i = 0; i < statusArray.length(); i++) {
                    JSONObject item = statusArray.getJSONObject(i);

                    long entryId = item.getLong(XorCodec.xorDecodeToString(new byte[]{}, ""));
                    int errno = item.getInt(XorCodec.xorDecodeToString(new byte[]{}, ""));

                    if (errno == -1) {
                        Log.d(TAG, XorCodec.xorDecodeToString(new byte[]{},
                                "") + entryId);
                        for (PendingRequest pendingRequest : batchList) {
                            if (pendingRequest.getTimestamp() == entryId) {
                                Log.d(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + entryId + XorCodec.xorDecodeToString(new byte[]{}, "") + pendingRequest.getRetryCount());

                                // 只重发第一次发送失败的消息
                                if (pendingRequest.getRetryCount() == 1) {
                                    pendingRequest.setTimestamp(0);
                                    retryList.add(pendingRequest);
                                }
                            }
                        }
                    }
                }
            }

            // /////////process result////////////////
            updateMaxSentId(timestamp);

            if (retryList.size() > 0) {
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, retryList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every numbered request whose number is at or below lastId; requests still at 0 are
     * kept. Example: lastId 50 removes 48 and 50 but keeps 51 and any unnumbered request.
     */
    private void removeSentEvents(List<PendingRequest> batchList, int lastId) {

        Iterator<PendingRequest> itr = batchList.iterator();
        while (itr.hasNext()) {
            PendingRequest pending = itr.next();
            if (pending.getTimestamp() == 0) {
                continue;
            }

            if (lastId >= pending.getTimestamp()) {
                Log.d(TAG, XorCodec.xorDecodeToString(new byte[]{},
                        "") + pending.getTimestamp());
                itr.remove();
            }

        }
    }

    /**
     * Applies removeSentEvents to each list and removes map entries whose list ends up empty; a
     * null map is ignored.
     */
    private void removeSentEventsByKey(Map<Long, List<PendingRequest>> entityMap,
                                       int lastId) {

        if (entityMap == null) {
            return;
        }

        Iterator<Map.Entry<Long, List<PendingRequest>>> itr = entityMap
                .entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<Long, List<PendingRequest>> entry = itr.next();
            List<PendingRequest> batchList = entry.getValue();

            removeSentEvents(batchList, lastId);
            if (batchList.isEmpty()) {
                itr.remove();
            }
        }
    }

    @Override
    public void reconnect() {
        retryCount = 0;
        flush();
    }

    @Override
    public void disconnect() {
        flush();
    }

    /**
     * The stored base string defaults to empty and a fixed suffix is appended; fetchInitialId
     * extends the result into the full GET URL.
     */
    private String getRequestKey() {
        String appKey = AppUtils.getString(AppContextAndHandler.getContext(),
                XorCodec.xorDecodeToString(new byte[]{}, ""), "");
        return appKey + XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    private String getRequestUrl() {


        String host = AppUtils.getString(AppContextAndHandler.getContext(),
                XorCodec.xorDecodeToString(new byte[]{}, ""), "");
        // //add request path at tail of the string
        return host + XorCodec.xorDecodeToString(new byte[]{}, "");
    }

    /**
     * Builds the GET URL from the request key plus the saved pid and saved value, each after a
     * fixed string. On result code 0 it raises maxSentId to the server's starting id, marks the
     * backend initialized and posts a flush. A null response, another code or any exception leaves
     * initialized false, so the next processQueue pass tries again. It runs on whichever thread
     * calls it, the constructing thread or the worker.
     */
    private void fetchInitialId() {
        if (initialized) {
            return;
        }

        try {
            String key = getRequestKey();
            key += XorCodec.xorDecodeToString(new byte[]{}, "");
            key += AppPrefs.getSavedLong();

            key += XorCodec.xorDecodeToString(new byte[]{}, "");
            key += AppPrefs.getSavedValue();

            String resString = AppUtils.httpGet(key);

            if (resString != null) {
                JSONObject resJson = new JSONObject(resString);
                long success = resJson.getLong(XorCodec.xorDecodeToString(new byte[]{}, ""));
                if (success == 0) {
                    JSONObject data = resJson.getJSONObject(XorCodec.xorDecodeToString(new
                            byte[]{}, ""));
                    long initialId = data.getLong(XorCodec.xorDecodeToString(new byte[]
                            {}, ""));
                    updateMaxSentId(initialId);

                    initialized = true;
                    flush();
                    Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + initialId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * maxSentId only grows: values at or below the current maximum are logged and ignored, so a
     * server reply cannot move numbering backwards.
     */
    private void updateMaxSentId(long timestamp) {
        if (maxSentId < timestamp) {
            maxSentId = timestamp;
        } else {
            Log.d(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        }
    }

    /**
     * Held only in memory, so a new instance starts from 0 until fetchInitialId succeeds.
     */
    private long getLastSentId() {
        return maxSentId;
    }

    @Override
    public void setForeground(boolean fg) {
        enabled = fg;

        if (enabled) {
            flush();
        }
    }

    @Override
    public void onResume() {
        // 从后台到前台
    }

    @Override
    public void onPause() {
        // 从前台到后台
        flush();
    }

    /**
     * Restarts the one-minute timer instead of flushing at once.
     */
    @Override
    public void onError() {// 请求出错
        scheduleFlush();
    }
}

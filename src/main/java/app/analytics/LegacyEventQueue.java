/*
 * Queues analytics requests in memory and uploads them in batches on a dedicated background
 * thread. Callers enqueue from any thread; enqueue adds under the list lock and posts message 1,
 * whose handler runs processQueue, which checks connectivity and the saved string, drains the list
 * and hands the snapshot to sendBatch. buildBatch gives each new request a sequence number kept in
 * its timestamp field, continuing from a persisted last-sent id or from one fetched from the
 * server when none is stored. Failed sends put requests back at the head of the list, and init
 * must run before enqueue because the handler is only created there.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.billing.DebugLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.JsonPayload;
import app.android.AppContextAndHandler;
import app.billing.AppUtils;
import app.util.DeviceInfo;
import text.codec.XorCodec;

class LegacyEventQueue {

    private static String TAG = XorCodec.xorDecodeToString(new byte[]{}, "");

    private Context mContext = AppContextAndHandler.getContext();
    /**
     * Shared between callers and the background thread; every access is synchronized on the list
     * itself.
     */
    private final List<PendingRequest> pendingEvents = new LinkedList<>();
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Binding the handler to the new thread's looper makes processQueue and the requests it sends
     * run on that thread rather than on the caller's.
     */
    public void init() {
        handlerThread = new HandlerThread(XorCodec.xorDecodeToString(new byte[]{}, ""));
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 starts a queue pass; other values are ignored.
                if (msg.what == 1) {
                    processQueue();
                }
            }
        };
    }

    void close() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(handler);
        }

        if (handlerThread != null) {
            // quit stops the looper, and messages still waiting in its queue are dropped without
            // being handled.
            handlerThread.quit();
        }
    }

    /**
     * The request is added before the message is posted, so even if a pass is already running and
     * has drained the list, the pass this message triggers will see it.
     */
    void enqueue(final String path, final JsonPayload payload) {

        synchronized (pendingEvents) {
            pendingEvents.add(new PendingRequest(path, payload));
        }

        DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        postMessage(1);
    }

    /**
     * Removing a waiting message of the same type before sending collapses bursts into one pass;
     * five enqueues before the thread wakes produce a single processQueue run.
     */
    void postMessage(int type) {
        handler.removeMessages(type);
        handler.sendEmptyMessage(type);
    }

    private void processQueue() {
        // Offline or with an empty saved string, the pass returns and the events stay queued for a
        // later pass.
        if (!DeviceInfo.isNetworkConnected(mContext)) {
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{},
                    ""));
            return;
        }

        if (TextUtils.isEmpty(AppPrefs.getSavedString())) {
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{},
                    ""));
            return;
        }

        final List<PendingRequest> batchList;
        synchronized (pendingEvents) {
            if (pendingEvents.size() == 0) {
                return;
            }

            // Copying and clearing under one lock hands the whole backlog to this pass, while
            // enqueues during the upload go into the emptied list.
            batchList = new LinkedList<PendingRequest>(pendingEvents);
            pendingEvents.clear();
        }

        sendBatch(batchList);

    }

    /**
     * A null batch, a null response or an unparsable response puts the list back at index 0, so
     * the next pass retries these requests ahead of newer ones with their numbers unchanged. A
     * nonzero result code is logged; only -1 requeues, and any other nonzero code drops the batch.
     */
    private void sendBatch(List<PendingRequest> list) {
        // 保存本批数据（含之前已分配id的），准备重试
        List<PendingRequest> backupList = new LinkedList<PendingRequest>(list);


        JSONObject dataJson = buildBatch(list);

        if (dataJson == null) {
            DebugLog.logError(TAG, XorCodec.xorDecodeToString(new byte[]{},
                    ""));
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, list);
            }
            return;
        }
        // ////////////////http////////////////
        String request = dataJson.toString();
        DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + request);

        String response = AppUtils.postRequest(buildUrl(XorCodec.
                        xorDecodeToString(new byte[]{}, "")),
                request);
        if (response == null) {
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + request);
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, list);
            }

        } else {
            try {
                JSONObject result = new JSONObject(response);
                int success = result.getInt(XorCodec.xorDecodeToString(new byte[]{}, ""));
                DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "")
                        + response);
                if (success != 0) {
                    Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") +
                            response);
                }

                // On -1 the stored last-sent id becomes 0 and every request's number is cleared,
                // so the next buildBatch fetches a new starting id from the server and renumbers
                // the whole batch.
                if (success == -1) {
                    updateMaxSentId(0);

                    for (PendingRequest pending : backupList) {
                        pending.setTimestamp(0);
                    }
                    synchronized (pendingEvents) {
                        pendingEvents.addAll(0, backupList);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                synchronized (pendingEvents) {
                    pendingEvents.addAll(0, list);
                }
            }
        }

    }

    /**
     * Returns null when the starting id cannot be obtained or a JSON put fails, which callers
     * treat as a reason to requeue. Requests that already hold a nonzero number keep it and only
     * those at 0 take new numbers, so a retried batch is resent with its original ids. Example:
     * stored id 41 and three new requests give them 42, 43 and 44, put 42 as the batch start and
     * store 44.
     */
    private JSONObject buildBatch(List<PendingRequest> list) {

        String appKey = AppPrefs.getSavedString();
        int nowDate = AppUtils.getUnixTime();
        JSONArray dataArray = new JSONArray();
        JSONObject dataJson = new JSONObject();

        try {
            long lastSentId = getLastSentId();

            // 本地没有已发送id时，先向服务器请求
            if (lastSentId == 0) {
                JSONObject initJson = new JSONObject();
                initJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), appKey);

                DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));

                String result = AppUtils.postRequest(buildUrl(XorCodec.
                        xorDecodeToString(new byte[]{},
                        "")), initJson.toString());
                if (result == null) {
                    DebugLog.logError(TAG, XorCodec.xorDecodeToString(new byte[]{},
                            ""));
                    return null;
                }

                JSONObject resJson = new JSONObject(result);
                int success = resJson.optInt(XorCodec.xorDecodeToString(new byte[]{}, ""));
                if (success != 0) {
                    DebugLog.logError(TAG, XorCodec.xorDecodeToString(new byte[]{},
                            "") + success);
                    return null;
                } else {
                    lastSentId = resJson.optLong(XorCodec.xorDecodeToString(new byte[]{}, ""));
                }
            }

            int size = list.size();
            long nextId = lastSentId + 1;
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""),
                    nextId);
            DebugLog.logVerbose(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + nextId + XorCodec.
                    xorDecodeToString(new byte[]{}
                            , "") + size);

            for (PendingRequest pending : list) {

                if (pending.getTimestamp() == 0) {
                    lastSentId++;
                    pending.setTimestamp(lastSentId);
                }

                JSONObject entry = new JSONObject();
                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getTimestamp());
                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getId());
                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getKey());
                entry.put(XorCodec.xorDecodeToString(new byte[]{}, ""), pending.getPayload().
                        toJson());

                dataArray.put(entry);

            }

            // The highest assigned number is saved before the batch is sent, so later batches
            // continue after it even if this send fails.
            updateMaxSentId(lastSentId);

            // / prepare http request params
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), nowDate);
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), appKey);
            dataJson.put(XorCodec.xorDecodeToString(new byte[]{}, ""), dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return dataJson;
    }

    private long getLastSentId() {
        return AppUtils.getLong(mContext, XorCodec.xorDecodeToString(new byte[]
                {}, ""), 0L);
    }

    private void updateMaxSentId(long id) {
        AppUtils.putLong(mContext, XorCodec.xorDecodeToString(new byte[]{}, ""), id);
    }

    /**
     * With no saved host the empty default leaves only the path.
     */
    private String buildUrl(String path) {
        String host = AppUtils.getString(mContext, XorCodec.
                xorDecodeToString(new byte[]{}, ""), "");
        // add request path at tail of the string
        return host + path;
    }

}

/*
 * Tracks app usage sessions and page views from Activity lifecycle callbacks and hands each
 * session start, page view, heartbeat and session end to a SessionListener. start() registers a
 * broadcast receiver and the lifecycle callbacks, then opens the first session. Resumes record
 * page entry times and may open a new session, and pauses report page durations and send a
 * heartbeat. The count of started-but-not-stopped activities ends the session when it drops to
 * zero. A Handler task sends a heartbeat every timeoutSeconds while the session is active. All
 * timestamps come from getCurrentTimeMillis, which is anchored by resetTimeBase.
 */
package session;

import app.analytics.Analytics;
import app.android.AppContextAndHandler;
import app.billing.AppUtils;
import text.codec.XorCodec;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 基于Activity生命周期的会话管理器。
 *
 * 已启动窗口计数为0时，表示会话结束。
 *
 * 提供会话（会话开始、会话结束、会话心跳）及页面（页面停留）数据上报功能。
 */
public class SessionTracker {
    // 标记本类初始化
    private static boolean isInit = false;

    private final String TAG = XorCodec.decode(new byte[]{}, "");
    /** 调试信息开关 */
    private boolean DEBUG = false;

    /** 会话活动状态 */
    private boolean sessionActive = true;
    /** 标识是否一个全新的session */
    private boolean newSessionPending = true;
    private boolean enabled = false;
    private boolean ready = false;

    /** 当前会话的开始时间 */
    private long sessionStartTime = 0;
    /** 起始启动时基 */
    private long elapsedBase = SystemClock.elapsedRealtime();
    /** 墙上时钟时基 */
    private long wallClockBase = System.currentTimeMillis();

    /** 窗口栈 */
    private List<Activity> activityStack = null;

    /** 已启动且未停止的窗口数量 */
    private int startedCount = 0;

    /** 广播动作接收器 */
    private ActionReceiver receiver;

    /** 会话事件回调，用于上报会话开始、结束、心跳及页面浏览 */
    private SessionListener listener;

    private Activity currentActivity;

    /** 当前会话ID */
    private String sessionId = XorCodec.decode(new byte[]{}, "");

    /** 当前会话起始基准 */
    private long sessionBaseTime = 0;

    /** 用于生成会话ID的随机后缀，每次开启会话前重新设置种子 */
    private final Random random = new Random();

    /** 最近一次会话心跳发送时间 */
    private long lastHeartbeat = 0;

    /** 心跳间隔（秒）；超过此间隔再加10秒无心跳则开启新会话 */
    private long timeoutSeconds = 30;

    /** 页面进入时刻。页面名-进入时刻 */
    private final Map<String, Long> pageStartTimes = new LinkedHashMap<>();

    /**
     * 注册session跟踪组件, 广播接收器等.
     *
     * @param context  {@link android.content.Context}
     * @param listener {@link SessionListener}
     */
    public void start(Context context, SessionListener listener) {

        // isInit is static, so after one successful start() any later call on any instance only
        // logs and returns, with no receiver, callbacks or heartbeat registered.
        if (isInit) {
            Log.e(TAG, XorCodec.decode(new byte[]{}, ""));
            return;
        }

        // 重置时间基准
        resetTimeBase();

        // 注册会话辅助功能组件
        receiver = new ActionReceiver();
        // The receiver listens for three actions, and ActionReceiver.onReceive decides what each
        // one does.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(XorCodec.decode(new byte[]{}, ""));
        intentFilter.addAction(XorCodec.decode(new byte[]{}, ""));
        intentFilter.addAction(XorCodec.decode(new byte[]{}, ""));
        // 注册接收器
        context.getApplicationContext().registerReceiver(receiver, intentFilter);

        // The application context must be an Application instance, because lifecycle callbacks are
        // registered on it.
        Application application = (Application) context.getApplicationContext();

        // DEBUG comes from the FLAG_DEBUGGABLE bit and only gates logDebug output.
        DEBUG = isDebug(context);

        if (activityStack != null) {
            activityStack.clear();
        }

        activityStack = new LinkedList<>();
        // The listener must be set before the first session starts so that onSessionStart reaches
        // it.
        this.listener = listener;

        // 开启会话
        notifySessionStart();
        // 添加界面生命周期监听器
        registerLifecycleCallbacks(application);
        // 延时发送心跳
        AppContextAndHandler.getHandler().postDelayed(heartbeatTask, timeoutSeconds * 1000);

        // The flag is set only after every step has run, so an exception earlier in start() leaves
        // it false.
        isInit = true;
    }

    /**
     * 注册窗口生命周期监听器，跟踪页面停留以及会话的开始与结束。
     */
    private void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                logDebug(XorCodec.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                logDebug(XorCodec.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                // Paired with the decrement in onActivityStopped; the count ends the session when
                // it returns to zero.
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    if (null != listener) {
                        listener.onActivityResumed(activity);
                    }
                    Log.v(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));
                    // Reads the time stored by onActivityPaused, defaulting to 0. On the very
                    // first resume the difference is therefore the full current epoch time, which
                    // always exceeds 30000.
                    long lastPauseTime = AppUtils.getLong(AppContextAndHandler.getContext(), XorCodec.decode(new byte[]{}, ""), 0L);
                    long nowTime = System.currentTimeMillis();
                    long diff = nowTime - lastPauseTime;
                    Log.v(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, "") + diff);
                    // This flag decides whether beginSession creates a new session ID. For
                    // example, a pause stored at 100,000 and a resume at 145,000 give diff 45,000,
                    // which is over 30,000, so the flag ends up true.
                    newSessionPending = false;
                    // 距上次暂停超过30秒则发送检查事件并标记为新会话
                    if (diff > 30000) {
                        Analytics.sendMapEvent(XorCodec.decode(new byte[]{}, ""), null, true, false);
                        // Stores the current wall-clock time under a separate key each time the
                        // 30-second gap is crossed.
                        AppUtils.putLong(AppContextAndHandler.getContext(), XorCodec.decode(new byte[]{}, ""), System.currentTimeMillis());
                        try {
                            MobclickAgent.onEvent(AppContextAndHandler.getContext(), XorCodec.decode(new byte[]{}, ""));
                            Log.v(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        newSessionPending = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Entry times are keyed by class name, so resuming the same Activity class again
                // overwrites its earlier entry time.
                String activityClassName = activity.getComponentName().getClassName();
                logDebug(XorCodec.decode(new byte[]{}, "") + activityClassName);
                // 记录页面进入时刻
                pageStartTimes.put(activityClassName, getCurrentTimeMillis());

                // After endSession the session is inactive. If newSessionPending is false here,
                // the restarted session keeps its old ID and base time, and only its start time is
                // reset.
                if (!sessionActive) {
                    // 开启一个会话
                    notifySessionStart();
                }

                // 心跳中断超时则开启新会话
                checkSessionTimeout();
                // Keeps the started counter from staying negative if stop callbacks outnumber
                // start callbacks.
                if (startedCount < 0) startedCount = 0;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    if (null != listener) {
                        listener.onActivityPaused(activity);
                    }
                    Log.v(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));
                    long nowTime = System.currentTimeMillis();
                    // Uses System.currentTimeMillis rather than getCurrentTimeMillis, matching the
                    // read in onActivityResumed that computes the gap.
                    AppUtils.putLong(AppContextAndHandler.getContext(), XorCodec.decode(new byte[]{}, ""), nowTime);
                } catch (Exception e) {

                }

                // 记录页面离开的事件
                String activityClassName = activity.getComponentName().getClassName();
                logDebug(XorCodec.decode(new byte[]{}, "") + activityClassName);
                // Reports the page's stay and always sends a heartbeat, even when no entry time
                // was recorded.
                recordPageLeave(activityClassName);

                // 通知页面离开
                if (null != listener) {
                    listener.onPageLeft();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                logDebug(XorCodec.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                // 没有已启动的窗口时，表示这个会话结束了
                startedCount--;
                // For example, A starts (1), B starts (2), A stops (1) and B stops (0), and only
                // the last stop ends the session.
                if (startedCount == 0) {
                    endSession(XorCodec.decode(new byte[]{}, ""));
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // nothing to do
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                logDebug(XorCodec.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
            }

        });

    }

    /**
     * 结束本次会话。
     *
     * @param endSign 结束标记，用于调试输出
     */
    private void endSession(String endSign) {
        // Makes ending idempotent, since both the stop callback and the broadcast receiver can
        // call it.
        if (!sessionActive) return;

        long endTime = getCurrentTimeMillis();

        if (null != listener) {
            // sessionStartTime is reset by every beginSession, so the length covers only the
            // latest start even when the session ID is reused.
            long sessionLength = endTime - sessionStartTime;
            logDebug(XorCodec.decode(new byte[]{}, "") + endSign + XorCodec.decode(new byte[]{}, "") + sessionLength);

            listener.reportSessionEnd(sessionId, sessionBaseTime, sessionLength);
        }

        sessionActive = false;
    }

    /**
     * 上报页面停留并发送心跳
     */
    private void recordPageLeave(String pageName) {
        try {
            if (!TextUtils.isEmpty(pageName)) {
                // 结束当前页面
                long enterTime = pageStartTimes.remove(pageName);
                long viewLen = getCurrentTimeMillis() - enterTime;
                if (null != listener) {
                    // forwardPageView drops the report when the session is inactive.
                    forwardPageView(sessionId, sessionBaseTime, pageName, enterTime, viewLen);
                }
            }
        } catch (Exception e) {
            // nothing todo
        }

        sendHeartbeat();
    }

    /**
     * 会话活动时上报页面浏览。
     */
    private void forwardPageView(String sessionId, long baseTime, String pageName, long enterTime, long length) {
        // Page views that arrive after endSession are discarded.
        if (!sessionActive) {
            return;
        }

        listener.reportPageView(sessionId, baseTime, pageName, enterTime, length);
    }

    /**
     * 定时心跳任务
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Returning without calling sendHeartbeat also stops rescheduling, so the periodic
            // chain halts until beginSession schedules it again.
            if (!sessionActive) {
                return;
            }
            sendHeartbeat();
        }
    };

    /**
     * 滚动刷新会话心跳信息
     */
    private void sendHeartbeat() {
        Log.v(TAG, XorCodec.decode(new byte[]{}, ""));
        try {
            long time = getCurrentTimeMillis();
            if (null != listener) {
                // 实际超时间隔可能大于预设间隔，记录实际超时间隔
                long len = time - lastHeartbeat;
                listener.reportHeartbeat(sessionId, sessionBaseTime, lastHeartbeat, len);
                // lastHeartbeat advances only when a listener exists, and checkSessionTimeout
                // measures its gap from this value.
                lastHeartbeat = time;

                Log.v(TAG, XorCodec.decode(new byte[]{}, "") + len);
            }
        } catch (Exception e) {
            Log.e(TAG, XorCodec.decode(new byte[]{}, ""));
            e.printStackTrace();
        }

        // Rescheduling happens even if reporting failed, so the chain keeps running.
        scheduleHeartbeat();
    }

    /**
     * 重新安排下一次心跳任务。
     */
    private void scheduleHeartbeat() {
        try {
            // Removing any pending copy first keeps at most one heartbeat task queued on the
            // handler.
            AppContextAndHandler.getHandler().removeCallbacks(heartbeatTask);
        } catch (Exception e) {
            // do nothing
        }

        // 每隔timeoutSeconds秒发送一次
        try {
            AppContextAndHandler.getHandler().postDelayed(heartbeatTask, timeoutSeconds * 1000);
        } catch (Exception e) {
            // nothing todo
        }
    }

    /**
     * 全局消息接收类
     */
    private class ActionReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the latest broadcast handled.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (XorCodec.decode(new byte[]{}, "").equals(action)) {
                Log.v(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));

            } else if (XorCodec.decode(new byte[]{}, "").equals(action)) {
                Log.v(XorCodec.decode(new byte[]{}, ""), XorCodec.decode(new byte[]{}, ""));

                // The heartbeat must be sent before endSession, because endSession clears
                // sessionActive and the heartbeat task checks that flag.
                if (sessionActive) {
                    sendHeartbeat();
                }
                endSession(XorCodec.decode(new byte[]{}, ""));

            } else {
                XorCodec.decode(new byte[]{}, "").equals(action);
            }
        }
    }

    /**
     * 重置应用启动的时间基准。
     *
     * 为统一基本时间概念，将统一适用{@link SystemClock#elapsedRealtime()}函数方案，
     * 此函数的返回包括深度休眠情况下的持续运行统计。
     */
    private void resetTimeBase() {
        // Both bases are captured together so getCurrentTimeMillis can add elapsed time to the
        // wall-clock anchor.
        elapsedBase = SystemClock.elapsedRealtime();

        // 获取墙面时钟的当前状态
        wallClockBase = System.currentTimeMillis();
    }

    /**
     * 获取当前时间
     *
     * 以起始墙上时钟加上经过的{@link SystemClock#elapsedRealtime()}计算，不受用户修改系统时钟影响。
     *
     * @return 当前时间戳
     */
    private long getCurrentTimeMillis() {
        // For example, wallClockBase 1,000,000, elapsedBase 5,000 and elapsedRealtime 8,000 give
        // 1,003,000.
        return wallClockBase + (SystemClock.elapsedRealtime() - elapsedBase);
    }

    /**
     * 会话起始事件通知，并开启新的会话。
     */
    private void notifySessionStart() {
        // Logs the previous session's start time, because beginSession has not yet updated it.
        logDebug(XorCodec.decode(new byte[]{}, "") + sessionStartTime);

        if (null != listener) {
            listener.onSessionStart();
        }

        // The listener is notified before the new ID is generated, so onSessionStart runs while
        // the old sessionId is still set.
        beginSession();
    }

    /**
     * 打开一个新的会话；标记为全新会话时生成新的会话ID。
     *
     * 在真正要投递启动事件的时间点随机刷新随机数种子
     */
    private void beginSession() {
        sessionStartTime = getCurrentTimeMillis();

        // 使用当前系统时间与系统启动时间设置种子
        random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        // The ID is built by string concatenation, not addition. For example, start time 1000000
        // and random 42 give "100000042".
        if (newSessionPending) {
            sessionId = "" + sessionStartTime + random.nextInt(1000);

            // 重新更新会话基准
            sessionBaseTime = sessionStartTime;
        }

        // Resetting lastHeartbeat means the timeout check right after a start in onActivityResumed
        // cannot fire.
        lastHeartbeat = sessionStartTime;
        sessionActive = true;

        // Replaces any pending heartbeat so the interval counts from the session start.
        scheduleHeartbeat();
    }

    /**
     * 距上次心跳超过心跳间隔加10秒时，开启一个全新的会话。
     */
    private void checkSessionTimeout() {
        // With timeoutSeconds 30 the threshold is 40,000 ms, so a resume 45,000 ms after the last
        // heartbeat starts a session with a fresh ID.
        if (getCurrentTimeMillis() - lastHeartbeat > (timeoutSeconds + 10) * 1000) {
            newSessionPending = true;
            beginSession();
        }
    }

    private void initApplication(Application application) {
    }

    private void releaseResources() {
    }

    /**
     * 判断应用是否为可调试版本
     */
    private boolean isDebug(Context context) {
        // Nonzero only when the manifest marks the application as debuggable.
        return 0 != (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * 调试模式下输出日志
     *
     * @param msg DEBUG信息
     */
    private void logDebug(String msg) {
        // Skips both message building and logging when not debuggable.
        if (!DEBUG) return;

        Log.v(TAG, msg);
    }

    /**
     * 获取当前记录的窗口栈顶元素。
     *
     * @return 记录的顶层窗口，栈为空时返回null
     */
    private Activity getTopActivity() {
        // The last list element counts as the top, and null is returned when the list is null or
        // empty.
        if (null != activityStack && activityStack.size() > 0) {
            return activityStack.get(activityStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 从内部记录中移除一个Activity对象.
     *
     * @param item 要移除的Activity对象
     * @return 是否移除成功
     */
    private boolean removeActivity(Activity item) {
        // Returns false without touching the list when it is null or empty.
        if (null != activityStack && activityStack.size() > 0) {
            return activityStack.remove(item);
        } else {
            return false;
        }
    }

}

package session;

import android.app.Activity;

/**
 * 会话事件监听器
 */
public interface SessionListener {
    /** 会话启动回调 */
    void onSessionStart();

    /** 会话生命结束回调 */
    void reportSessionEnd(String sessionId, long sessionBase, long sessionLen);

    /** 页面浏览回调 */
    void reportPageView(String sessionId, long sessionBase, String pageName, long enterTime, long viewLen);

    /** 会话心跳发送回调 */
    void reportHeartbeat(String sessionId, long sessionBase, long lastHeartbeat, long length);

    /** 激活窗口回调 */
    void onActivityResumed(Activity activity);

    /** 挂起窗口回调 */
    void onActivityPaused(Activity activity);

    /** 页面离开回调，在窗口暂停并记录页面停留后触发 */
    void onPageLeft();
}

/*
 * Declares the callbacks for reporting ad and SDK events as text, flags or lists, along with check
 * methods that return a boolean. Callers depend only on this interface, so an implementation such
 * as the Logcat one can be swapped in without changing call sites.
 */
package app.bridge;

import com.appsflyer.d_2;
import com.appsflyer.f_2;
import com.appsflyer.p_2;

import java.util.List;

public interface ErrorSink {

    /**
     * The interface gives no meaning to true or false for the boolean methods; each implementation
     * decides what it returns.
     */
    boolean checkKey(String key);

    boolean checkName(String name);

    void logWarning(String message);

    boolean logValue(String value);

    void logDetail(String detail);

    void logRequest(String request);

    void logResponse(String response);

    void logEvent(String event);

    void logState(String sublabel);

    void logStop(String stop);

    void logStart(String start);

    void logUpdate(String update);

    boolean checkFormat(String format);

    /**
     * logFailure takes no argument, so an implementation has no detail from the caller to report.
     */
    void logFailure();

    boolean checkValid(String type);

    boolean logFlag(boolean flag);

    void onInterstitialAdClicked(String message);

    void onRewardedVideoAdClosed(String message);

    boolean logDataList(List<d_2> list);

    boolean logFrameList(List<f_2> list);

    boolean logEventList(List<d_2> list);

    boolean logRecordList(List<p_2> list);
}

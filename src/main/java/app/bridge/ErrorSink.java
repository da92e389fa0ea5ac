package app.bridge;

import com.appsflyer.d_2;
import com.appsflyer.f_2;
import com.appsflyer.p_2;

import java.util.List;

public interface ErrorSink {

    boolean checkKey(String arg1);

    boolean checkName(String arg1);

    void logWarning(String arg1);

    boolean logValue(String arg1);

    void logDetail(String arg1);

    void logRequest(String arg1);

    void logResponse(String arg1);

    void logEvent(String arg1);

    void logState(String arg1);

    void logStop(String arg1);

    void logStart(String arg1);

    void logUpdate(String arg1);

    boolean checkFormat(String arg1);

    void logFailure();

    boolean checkValid(String arg1);

    boolean logFlag(boolean arg1);

    void onInterstitialAdClicked(String arg1);

    void onRewardedVideoAdClosed(String arg1);

    boolean logDataList(List<d_2> arg1);

    boolean logFrameList(List<f_2> arg1);

    boolean logEventList(List<d_2> arg1);

    boolean logRecordList(List<p_2> arg1);
}

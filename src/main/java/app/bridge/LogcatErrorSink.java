/*
 * Implements ErrorSink by writing each call to Android's error log under one shared tag. Each
 * method decodes its fixed text with XorCodec on every call. The flag method and the single-string
 * methods other than logWarning, logStart, logStop and logUpdate append their argument to that
 * text, while the remaining methods ignore their input. Every boolean method returns true whatever
 * it is given.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.d_2;
import com.appsflyer.f_2;
import com.appsflyer.p_2;

import java.util.List;

import text.codec.XorCodec;

public class LogcatErrorSink implements ErrorSink {

    /**
     * Decoded once when the class loads and reused as the tag for every log call below.
     */
    private static String TAG = XorCodec.xorDecodeToString(new byte[]{}, "");

    @Override
    public void logFailure() {
        // Log.e writes at error priority, so these lines still show when lower levels are filtered
        // out.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    @Override
    public void logWarning(String message) {
        // message is never read; only the decoded text is logged.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    @Override
    public boolean logFlag(boolean flag) {
        // Concatenation turns the flag into the text true or false after the decoded prefix.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + flag);
        // Returns true for either flag value, so the result does not echo the input.
        return true;
    }

    @Override
    public boolean logValue(String value) {
        // A null value is appended as the text null rather than throwing, because string
        // concatenation converts null that way.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + value);
        return true;
    }

    @Override
    public void logDetail(String detail) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + detail);
    }

    @Override
    public void onRewardedVideoAdClosed(String message) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + message);
    }

    @Override
    public void logRequest(String request) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + request);
    }

    @Override
    public void logResponse(String response) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + response);
    }

    @Override
    public void onInterstitialAdClicked(String message) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + message);
    }

    @Override
    public void logEvent(String event) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + event);
    }

    @Override
    public void logState(String sublabel) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + sublabel);
    }

    @Override
    public void logStart(String start) {
        // start is ignored, and logStop and logUpdate below likewise log only fixed text.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    @Override
    public void logStop(String stop) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    @Override
    public void logUpdate(String update) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
    }

    @Override
    public boolean logDataList(List<d_2> list) {
        // The list is never read, so a null, empty or full list produces the same line and still
        // returns true; the other three list methods behave the same way.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logFrameList(List<f_2> list) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logEventList(List<d_2> list) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean logRecordList(List<p_2> list) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean checkFormat(String format) {
        // No check is made on format, so any input, including null, is logged the same way and
        // reported as true; checkValid, checkKey and checkName follow this pattern.
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean checkValid(String type) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean checkKey(String key) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }

    @Override
    public boolean checkName(String name) {
        Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        return true;
    }
}

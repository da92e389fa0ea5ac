/*
 * Drives the system Vibrator with one-shot pulses and with waveforms read from a JSON array of
 * millisecond timings.
 */
package app.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class VibratorHelper {

    private static final String TAG = "VibratorHelper";

    private static Vibrator getVibrator(Context context) {
        // The service is looked up on every call; VibrationEffect exists from API 26.
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void cancelVibration(Context context) {
        getVibrator(context).cancel();
    }

    /**
     * Amplitude is 1 to 255, or VibrationEffect.DEFAULT_AMPLITUDE; an out-of-range duration or
     * amplitude throws IllegalArgumentException, which is only logged.
     */
    public static void vibrateOneShot(Context context, int duration, int amplitude) {
        try {
            getVibrator(context).vibrate(VibrationEffect.createOneShot(duration, amplitude));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad one-shot " + duration + " " + amplitude, e);
        }
    }

    /** Vibrates the timings of a JSON array, repeating from the given index (-1 for none). */
    public static void vibratePatternFromJson(Context context, String json, int repeat) {
        try {
            // Timings alternate off and on, starting with off, so [0, 200, 100, 200] vibrates 200
            // ms, pauses 100 ms and vibrates 200 ms; a non-number entry or a repeat index outside
            // the array is logged and nothing vibrates.
            JSONArray array = new JSONArray(json);
            long[] timings = new long[array.length()];
            for (int i = 0; i < timings.length; i++) {
                timings[i] = array.getLong(i);
            }
            getVibrator(context).vibrate(VibrationEffect.createWaveform(timings, repeat));
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "bad waveform " + json, e);
        }
    }
}

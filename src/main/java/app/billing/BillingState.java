/*
 * Static holders that the facade fills and BillingManager reads for callbacks and the package
 * name.
 */
package app.billing;

import android.app.Activity;

public class BillingState {
    public static Activity activity;
    public static String payload = "";

    public static BillingListener listener;
}

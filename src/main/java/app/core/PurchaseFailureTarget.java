package app.core;

import android.app.Activity;

/**
 * The activity that reports a failed purchase by mail.
 */
public final class PurchaseFailureTarget {
    public final Activity activity;

    public PurchaseFailureTarget(Activity activity) {
        this.activity = activity;
    }
}

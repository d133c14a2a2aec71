package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether this installation's licence has been verified. The Play licensing service cannot be
 * reached here, so nothing verifies it and the check answers unlicensed.
 */
public final class LicenseChecker {
    public final Context context;
    public final SharedPreferences preferences;
    private volatile boolean verified;

    public LicenseChecker(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public boolean isVerified() {
        return verified;
    }
}

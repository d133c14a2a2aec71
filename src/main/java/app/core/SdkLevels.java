package app.core;

import android.os.Build;

public final class SdkLevels {
    /** NotificationListenerService.requestRebind exists from API 24. */
    public static final boolean canRequestRebind = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    /** The notification_badging secure setting exists from API 26. */
    public static final boolean hasBadgingSetting = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    private SdkLevels() {
    }
}

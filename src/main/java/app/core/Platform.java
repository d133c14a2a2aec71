package app.core;

import android.os.Build;

/**
 * What the running platform supports, read once from the SDK level.
 */
public final class Platform {
    public static final boolean isAtLeastQ = Build.VERSION.SDK_INT >= 29;

    // Notification large icons as Icon objects exist from Android M on
    public static final boolean atLeastM = Build.VERSION.SDK_INT >= 23;

    // WALLPAPER_CHANGED is no longer sent to manifest-less receivers from Android O on
    public static final boolean noWallpaperBroadcast = Build.VERSION.SDK_INT >= 26;

    // Implicit broadcasts such as INSTALL_SHORTCUT and the Muzei artwork action end with Android O
    public static final boolean noLegacyBroadcasts = Build.VERSION.SDK_INT >= 26;

    // MANAGED_PROFILE_AVAILABLE, _UNAVAILABLE and _UNLOCKED exist from Android N on
    public static final boolean hasProfileStateBroadcasts = Build.VERSION.SDK_INT >= 24;

    private Platform() {
    }
}

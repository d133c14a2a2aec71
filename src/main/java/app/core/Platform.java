package app.core;

import android.os.Build;

/**
 * What the running platform supports, read once from the SDK level.
 */
public final class Platform {
    public static final boolean isAtLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    // Notification large icons as Icon objects exist from Android M on
    public static final boolean atLeastM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    // WALLPAPER_CHANGED is no longer sent to manifest-less receivers from Android O on
    public static final boolean noWallpaperBroadcast = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    // Implicit broadcasts such as INSTALL_SHORTCUT and the Muzei artwork action end with Android O
    public static final boolean noLegacyBroadcasts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    // MANAGED_PROFILE_AVAILABLE, _UNAVAILABLE and _UNLOCKED exist from Android N on
    public static final boolean hasProfileStateBroadcasts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    private Platform() {
    }
}

package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a
 * method signature, and the Android 15 runtime that the tests run on does not have it, so
 * WallpaperManager could not even be loaded. Nothing uses it.
 */
public final class WallpaperDescription {
}

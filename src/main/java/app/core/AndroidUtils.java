package app.core;

import android.content.Context;

/** Small Android helpers. */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** Reports error to the error log; mask bit 1 leaves the message out. */
    public static void logException(Throwable error, Object message, int mask) {
        ErrorLogger.log(error, message, mask);
    }

    /** The display's density: pixels per dp. */
    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}

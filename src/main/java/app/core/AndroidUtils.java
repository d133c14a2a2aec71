package app.core;

import android.content.Context;
import android.content.Intent;

/** Small Android helpers. */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** Reports error to the error log with the message; mask only marks a defaulted message. */
    public static void logException(Throwable error, Object message, int mask) {
        ErrorLogger.log(error, message, mask);
    }

    /** The display's density: pixels per dp. */
    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Flags for an activity started from the home screen: a new, cleared task; bit 1 of mask puts
     * that task on top of home whatever taskOnHome says.
     */
    public static Intent applyTaskFlags$default(Intent intent, boolean taskOnHome, int mask) {
        return GeocoderUtilsKt.addTaskFlagsOptional(intent, taskOnHome, mask);
    }
}

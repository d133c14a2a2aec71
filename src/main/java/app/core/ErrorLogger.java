package app.core;

import android.util.Log;

/**
 * Writes caught exceptions to the log. The extra argument is an optional message or tag placed
 * before the stack trace; the int arguments are the default-argument masks of the Java call
 * forms and select nothing else.
 */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable error) {
        log(error, null);
    }

    public static void log(Throwable error, Object message) {
        Log.e(TAG, message != null ? String.valueOf(message) : String.valueOf(error.getMessage()), error);
    }

    public static void log(Throwable error, Object message, int mask) {
        log(error, message);
    }

    public static void logException(Throwable error, Object message, int mask) {
        log(error, message, mask);
    }

    public static void report(Throwable error) {
        log(error, null);
    }

    public static void report(Throwable error, Object message) {
        log(error, message);
    }
}

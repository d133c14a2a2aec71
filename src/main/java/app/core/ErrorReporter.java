package app.core;

import android.content.Context;

/**
 * Reports errors: to the error log, and with the context forms also to the user as a short
 * message.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        ErrorLogger.report(error);
    }

    public static void report(Throwable error, Object message) {
        ErrorLogger.report(error, message);
    }

    /**
     * Bit 2 of mask leaves the message out.
     */
    public static void report(Throwable error, Object message, int mask) {
        ErrorLogger.report(error, (mask & 2) != 0 ? null : message);
    }

    /**
     * Shows the message for messageRes and logs the error.
     */
    public static void report(Context context, int messageRes, Context toastContext, int duration,
                              Throwable error, Object marker) {
        ToastUtils.showToast(context, messageRes, toastContext, duration);
        ErrorLogger.report(error);
    }

    public static void show(Context context, int messageRes, Context toastContext, int duration,
                            Throwable error, Object marker) {
        report(context, messageRes, toastContext, duration, error, marker);
    }
}

/*
 * Static helpers: isMainThread reports whether the caller runs on the main Looper's thread, and
 * drainStream skips whatever an InputStream reports as available, ignoring IOException.
 */
package app.core;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public final class ThreadUtils {

    public static boolean isMainThread() {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        } else {
            return false;
        }
    }

    public static void drainStream(InputStream is) {
        try {
            while (is.available() != 0) {
                is.skip(is.available());
            }
        } catch (IOException e) {
        }
    }

}

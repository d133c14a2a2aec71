package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Equality, comparison and string-joining helpers of the Kotlin runtime under the names the
 * callers use.
 */
public final class Equality {
    private Equality() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int compare(int first, int second) {
        return Intrinsics.compare(first, second);
    }

    public static int compare(long first, long second) {
        return Intrinsics.compare(first, second);
    }

    public static String concat(String prefix, Object value) {
        return Intrinsics.stringPlus(prefix, value);
    }

    /** Builds the message text; the callers keep no log, so nothing is written. */
    public static String logValue(String prefix, Object value) {
        return Intrinsics.stringPlus(prefix, value);
    }
}

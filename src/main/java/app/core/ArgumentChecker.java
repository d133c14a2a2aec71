package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Equality and comparison helpers of the Kotlin runtime under the names the callers use.
 */
public final class ArgumentChecker {
    private ArgumentChecker() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean isEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int compare(int first, int second) {
        return Intrinsics.compare(first, second);
    }

    public static int compare(long first, long second) {
        return Intrinsics.compare(first, second);
    }

    public static String describe(String prefix, Object value) {
        return Intrinsics.stringPlus(prefix, value);
    }
}

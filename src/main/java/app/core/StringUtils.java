package app.core;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * String and array helpers of the Kotlin stdlib under the names the callers use.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Kotlin's startsWith; bit 2 of mask leaves ignoreCase at its default, false. */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask) {
        return StringsKt.startsWith(text, prefix, (mask & 2) == 0 && ignoreCase);
    }

    @SafeVarargs
    public static <T> List<T> toList(T... elements) {
        return ArraysKt.toList(elements);
    }
}

package app.core;

import kotlin.text.StringsKt;

/**
 * Kotlin stdlib's startsWith with its default argument, for Java callers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Kotlin's startsWith; bit 2 of mask leaves ignoreCase at its default, false. */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask) {
        return StringsKt.startsWith(text, prefix, (mask & 2) == 0 && ignoreCase);
    }
}

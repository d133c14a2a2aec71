/*
 * Holds two named marker Symbols and a conversion from seconds to microseconds.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;

public final class TimeUtils {
    public static final Symbol REMOVED_TASK = new Symbol("REMOVED_TASK");
    public static final Symbol CLOSED_EMPTY = new Symbol("CLOSED_EMPTY");

    public static final long toMicros(long seconds) {
        // Non-positive input gives 0 and large input saturates at Long.MAX_VALUE, so 2 gives
        // 2000000.
        return seconds > 0 ?
                (seconds >= Long.MAX_VALUE / 1000000 ? Long.MAX_VALUE : seconds * 1000000) :
                0;
    }
}

package app.core;

import java.io.Closeable;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.math.MathKt;

/**
 * Kotlin stdlib helpers (use's closeFinally, lazy, lastIndex, roundToInt) under the names the
 * callers use.
 */
public final class StdlibUtils {
    private StdlibUtils() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    public static int lastIndex(List<?> items) {
        return CollectionsKt.getLastIndex(items);
    }

    public static int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }
}

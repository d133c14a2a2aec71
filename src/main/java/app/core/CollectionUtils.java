package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Collection helpers of the Kotlin stdlib (kotlin.collections) under the names the callers use.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> T first(List<? extends T> items) {
        return CollectionsKt.first(items);
    }

    /** The elements of first that second also holds, in the order of first. */
    public static <T> List<T> intersect(Iterable<? extends T> first, Iterable<? extends T> second) {
        return CollectionsKt.toList(CollectionsKt.intersect(first, second));
    }

    /** Kotlin's joinToString; the bits of mask mark the arguments left at their defaults. */
    public static <T> String joinToString(Iterable<? extends T> items, CharSequence separator,
                                          CharSequence prefix, CharSequence postfix, int limit,
                                          CharSequence truncated, Function1<? super T, ? extends CharSequence> transform,
                                          int mask) {
        return ListUtils.joinToString(items, separator, prefix, postfix, limit, truncated, transform, mask);
    }
}

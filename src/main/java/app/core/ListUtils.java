/*
 * Java entry points to kotlin.collections functions; each passes its arguments straight to
 * CollectionsKt. joinToString also takes the default-argument bit mask and puts Kotlin's default
 * in place of each argument whose bit is set.
 */
package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * List helpers of the Kotlin stdlib (kotlin.collections) under the names the callers use.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
        return CollectionsKt.plus(first, second);
    }

    public static <T> boolean contains(Iterable<? extends T> items, T element) {
        return CollectionsKt.contains(items, element);
    }

    /**
     * Throws NoSuchElementException on an empty list; firstOrNull gives null there instead.
     */
    public static <T> T first(List<? extends T> items) {
        return CollectionsKt.first(items);
    }

    public static <T> T firstOrNull(List<? extends T> items) {
        return CollectionsKt.firstOrNull(items);
    }

    /** The last element. */
    public static <T> T last(List<? extends T> items) {
        return CollectionsKt.last(items);
    }

    /**
     * Throws when the list is empty or has more than one element.
     */
    public static <T> T single(List<? extends T> items) {
        return CollectionsKt.single(items);
    }

    @SafeVarargs
    public static <T> List<T> mutableListOf(T... elements) {
        // Gives a list that can grow and shrink, holding the elements in order.
        return CollectionsKt.mutableListOf(elements);
    }

    /** Kotlin's joinToString; the bits of mask mark the arguments left at their defaults. */
    public static <T> String joinToString(Iterable<? extends T> items, CharSequence separator,
                                          CharSequence prefix, CharSequence postfix, int limit,
                                          CharSequence truncated, Function1<? super T, ? extends CharSequence> transform,
                                          int mask) {
        // Bits 1, 2, 4, 8, 16 and 32 stand for separator, prefix, postfix, limit, truncated and
        // transform. Mask 62 keeps only the separator, so items a and b with " | " give "a | b". A
        // limit of -1 means no limit.
        return CollectionsKt.joinToString(items,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}

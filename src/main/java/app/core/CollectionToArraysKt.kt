/*
 * Copies a collection's elements into arrays. Both functions size the result from size, then fill
 * it from the iterator. They grow it by about half when the iterator yields more elements than
 * size promised, and trim it when it yields fewer. An empty collection gives back the caller's
 * array or the shared EMPTY_ARRAY.
 */
package app.core

@PublishedApi
internal val EMPTY_ARRAY: Array<kotlin.Any?> = arrayOfNulls(0)

public fun <T> Collection<T>.toArray(array: Array<out T>): Array<out T?> {
    val size = size
    // With nothing to copy, the caller's array comes back with slot 0 nulled to mark the end.
    if (size == 0) {
        if (array.isNotEmpty()) {
            (array as Array<T?>)[0] = null
        }
        return array
    }

    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            (array as Array<T?>)[0] = null
        }
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) {
        array as Array<T?>
    } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T?>
    }

    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1).ushr(1)
            // Example: index 10 grows to 31 ushr 1 = 15. A size not above index is clamped to the
            // cap, or throws once index is already there.
            if (newSize <= index) {
                if (index >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // mark the end of the copied elements in the caller's array
                (result as Array<T?>)[index] = null
                return result
            }

            // Trims a freshly allocated array to the elements actually copied.
            return result.copyOf(index)
        }
    }
}

public fun <T> Collection<T>.toArray(): Array<Any?> {
    val size = size
    if (size == 0) {
        return EMPTY_ARRAY
    }

    val iterator = this.iterator()
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }

    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1).ushr(1)
            if (newSize <= index) {
                if (index >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            return result.copyOf(index)
        }
    }
}

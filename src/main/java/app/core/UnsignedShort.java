/*
 * Wraps a raw short as unsigned: ordering and text mask with 0xffff, so (short) -1 sorts above 1
 * and prints 65535.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

final public class UnsignedShort implements Comparable {
    public final short value;

    public UnsignedShort(short value) {
        this.value = value;
    }

    @Override
    public int compareTo(Object other) {
        int anotherValue = ((UnsignedShort) other).value;
        return Intrinsics.compare(value & 0xffff, anotherValue & 0xffff);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof UnsignedShort) {
            return value == ((UnsignedShort) other).value;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equality compares the raw short, so hashing the signed value keeps equal objects' hashes
        // equal.
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value & 0xffff);
    }
}

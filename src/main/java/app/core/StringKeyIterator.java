/*
 * Iterates strings either from a StringList's values or from a StringKeyedMap's keys, with the
 * constructor recording the source as kind 0 or 1. Both kinds read from the same wrapped iterator,
 * so hasNext and next behave alike. The kinds differ only in the message of the exception that
 * remove always throws.
 */
package app.core;

import java.util.Iterator;

public final class StringKeyIterator implements Iterator {
    public final int kind;
    public final Object source;
    public final Iterator<String> iterator;

    public StringKeyIterator(StringList iterable) {
        this.kind = 0;
        this.source = iterable;
        this.iterator = iterable.values.iterator();
    }

    public StringKeyIterator(StringKeyedMap map) {
        this.kind = 1;
        this.source = map;
        this.iterator = map.map.keySet().iterator();
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.iterator.hasNext();
            default:
                return this.iterator.hasNext();
        }
    }

    /**
     * Returns the element typed as String, unlike next, which returns Object.
     */
    public String nextString() {
        return this.iterator.next();
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                return this.iterator.next();
            default:
                return nextString();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException("Remove not supported");
        }
    }
}

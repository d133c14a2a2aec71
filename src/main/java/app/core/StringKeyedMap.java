package app.core;

import java.util.Map;

/**
 * A map keyed by strings; StringKeyIterator walks its keys.
 */
public final class StringKeyedMap implements Iterable<String> {
    public final Map<String, ?> map;

    public StringKeyedMap(Map<String, ?> map) {
        this.map = map;
    }

    @Override
    public java.util.Iterator<String> iterator() {
        return new StringKeyIterator(this);
    }
}

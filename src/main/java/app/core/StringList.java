package app.core;

import java.util.List;

/**
 * A list of strings; StringKeyIterator walks its values.
 */
public final class StringList implements Iterable<String> {
    public final List<String> values;

    public StringList(List<String> values) {
        this.values = values;
    }

    @Override
    public java.util.Iterator<String> iterator() {
        return new StringKeyIterator(this);
    }
}

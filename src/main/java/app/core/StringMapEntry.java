package app.core;

/**
 * A key and its value, as read from two columns of a query.
 */
public class StringMapEntry {
    public String key;
    public String value;
}

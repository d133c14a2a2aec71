/*
 * Holds a list of key parts plus a separator, weight, tag and label, with a hash built only from
 * the separator, label and tag, so items and weight never change it.
 */
package app.core;

import java.util.List;

public class ItemKey {
    public final List<KeyPart> items;
    public final String label;
    public final String tag;
    public final double weight;
    public final char separator;

    public ItemKey(List<KeyPart> items,
                   char separator,
                   double unused, // ignored
                   double weight,
                   String tag,
                   String label) {
        this.items = items;
        this.separator = separator;
        this.weight = weight;
        this.tag = tag;
        this.label = label;
    }

    public static int hashOf(char separator, String label, String tag) {
        // Example: separator 'a' (97), label hash 1 and tag hash 2 give (97*31+1)*31+2 = 93250; a
        // null label or tag throws NullPointerException.
        int labelHash = (separator * 31 + label.hashCode()) * 31;
        return tag.hashCode() + labelHash;
    }

    @Override
    public int hashCode() {
        return hashOf(separator, label, tag);
    }
}

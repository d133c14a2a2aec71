/*
 * AutoValue value type: the generated subclass stores these seven properties and derives equals,
 * hashCode and toString from them.
 */
package app.core;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class IconPackEntry {

    public abstract String pkgName();

    public abstract EntrySource source();

    public abstract EntryOwner owner();

    public abstract List<EntryTag> tags();

    public abstract Integer rank();

    public abstract long timestamp();

    public abstract long size();

}

/*
 * Keeps, in one shared instance, the on/off state of each preference that other rows depend on,
 * together with the rows that depend on it. Both maps are keyed by page and preference key through
 * Key. Dependent rows are held through weak references, so a row that has been collected reads
 * back as null.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The state of each preference that others depend on, and the rows depending on it, both keyed
 * by the page and the preference key.
 */
public final class DependencyRegistry {
    public static final DependencyRegistry INSTANCE = new DependencyRegistry();

    public final Map<Key, Boolean> states = new HashMap<>();
    /**
     * Each list holds the dependent rows of one preference.
     */
    public final Map<Key, LinkedList<WeakReference<PreferenceItem>>> dependents = new HashMap<>();

    private DependencyRegistry() {
    }

    public static final class Key {
        public final String page;
        public final String key;

        public Key(String page, String key) {
            this.page = page;
            this.key = key;
        }

        /**
         * Two keys are equal when their pages and their keys are equal, nulls included. hashCode
         * matches this, so a newly made Key finds entries stored under an earlier one.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Key)) {
                return false;
            }
            Key that = (Key) other;
            return java.util.Objects.equals(this.page, that.page) && java.util.Objects.equals(this.key, that.key);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(this.page, this.key);
        }
    }
}

package app.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * One screen of preferences as built by a settings node: its title and, in order, its
 * preferences and the screens below it. A nested screen is listed as one row that opens it; a
 * screen that is not nested is listed in place, under a header with its title.
 */
public final class PreferenceScreenModel {
    public final String key;
    public final CharSequence title;
    public final CharSequence summary;
    public final int iconRes;
    public final boolean isNested;
    // PreferenceItem or PreferenceScreenModel, in the order they were added
    public final List<Object> entries;

    public PreferenceScreenModel(String key, CharSequence title, CharSequence summary, int iconRes, boolean isNested, List<Object> entries) {
        this.key = key;
        this.title = title;
        this.summary = summary;
        this.iconRes = iconRes;
        this.isNested = isNested;
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /**
     * The rows a page lists for this screen: preferences, rows opening nested screens, and the
     * headers and rows of the screens shown in place.
     */
    public List<Object> rows() {
        List<Object> rows = new ArrayList<>();
        for (Object entry : this.entries) {
            if (entry instanceof PreferenceScreenModel && !((PreferenceScreenModel) entry).isNested) {
                PreferenceScreenModel screen = (PreferenceScreenModel) entry;
                if (screen.title != null) {
                    rows.add(new Header(screen.title));
                }
                rows.addAll(screen.rows());
            } else {
                rows.add(entry);
            }
        }
        return rows;
    }

    /**
     * The title row of a screen shown in place.
     */
    public static final class Header {
        public final CharSequence title;

        public Header(CharSequence title) {
            this.title = title;
        }
    }

    /**
     * Collects a screen's title and entries. owner is the page the screens are built for; a new
     * screen is nested unless isNested is cleared.
     */
    public static final class Builder {
        public final SettingsPage owner;
        public final String key;
        public CharSequence title;
        public CharSequence summary;
        public int iconRes;
        public boolean isNested = true;
        public final List<Object> entries = new ArrayList<>();

        public Builder(SettingsPage owner, String key) {
            this.owner = owner;
            this.key = key;
        }

        public void addPreference(PreferenceItem item) {
            this.entries.add(item);
        }

        public void addScreen(PreferenceScreenModel screen) {
            this.entries.add(screen);
        }

        /**
         * The screen; its preferences are attached to it, the rows that depend on another one are
         * registered under it, and each DependentPreference passes its state on to them.
         */
        public PreferenceScreenModel build() {
            PreferenceScreenModel screen = new PreferenceScreenModel(this.key, this.title, this.summary, this.iconRes, this.isNested, this.entries);
            DependencyRegistry registry = DependencyRegistry.INSTANCE;
            for (Object entry : this.entries) {
                if (entry instanceof PreferenceItem) {
                    PreferenceItem item = (PreferenceItem) entry;
                    item.page = screen;
                    if (item.dependency != null) {
                        DependencyRegistry.Key key = new DependencyRegistry.Key(screen.key, item.dependency);
                        LinkedList<WeakReference<PreferenceItem>> dependents = registry.dependents.get(key);
                        if (dependents == null) {
                            dependents = new LinkedList<>();
                            registry.dependents.put(key, dependents);
                        }
                        dependents.add(new WeakReference<>(item));
                    }
                }
            }
            for (Object entry : this.entries) {
                if (entry instanceof DependentPreference) {
                    ((DependentPreference) entry).notifyDependents();
                }
            }
            return screen;
        }
    }
}

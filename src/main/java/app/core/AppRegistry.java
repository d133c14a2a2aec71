package app.core;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's app lists (favourites, hidden apps, music apps, suggestions and the apps kept out of
 * them) and the home tree items that are attached.
 */
public final class AppRegistry {
    public final AppDependencies dependencies;
    // Tree items add themselves on attach and leave on detach
    public final List<TreeItem> items = new CopyOnWriteArrayList<>();
    public final AppList favorites;
    public final AppList blacklist;
    public final AppList mediaApps;
    public final AppList suggestions;
    public final AppList suggestionsBlacklist;

    public AppRegistry(AppDependencies dependencies) {
        this.dependencies = dependencies;
        this.favorites = new AppList(dependencies.preferences, "FAVORITES");
        this.blacklist = new AppList(dependencies.preferences, "BLACKLIST");
        this.mediaApps = new AppList(dependencies.preferences, "MEDIA_APPS");
        this.suggestions = new AppList(dependencies.preferences, "SUGGESTIONS");
        this.suggestionsBlacklist = new AppList(dependencies.preferences, "SUGGESTIONS_BLACKLIST");
    }

    /**
     * One list of items. The ids of its members are stored, so membership survives a restart
     * before the items themselves are loaded again.
     */
    public static final class AppList {
        public final SharedPreferences preferences;
        public final String key;
        public final List<ItemBase> items = new CopyOnWriteArrayList<>();
        private final Set<String> ids;

        public AppList(SharedPreferences preferences, String name) {
            this.preferences = preferences;
            this.key = "dralalio.launcher.key.LIST_" + name;
            this.ids = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        }

        public synchronized boolean contains(ItemBase item) {
            return ids.contains(String.valueOf(item.itemId));
        }

        public synchronized void add(ItemBase item) {
            if (!items.contains(item)) {
                items.add(item);
            }
            if (ids.add(String.valueOf(item.itemId))) {
                save();
            }
        }

        public synchronized void remove(ItemBase item) {
            items.remove(item);
            if (ids.remove(String.valueOf(item.itemId))) {
                save();
            }
        }

        private void save() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(key, new HashSet<>(ids));
            editor.apply();
        }
    }
}

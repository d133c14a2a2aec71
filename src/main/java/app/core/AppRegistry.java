package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.CoroutineScope;

/**
 * The user's app lists (favourites, hidden apps, music apps, suggestions and the apps kept out of
 * them) and the home tree items that are attached.
 */
public final class AppRegistry {
    public final AppDependencies dependencies;
    // Tree items add themselves on attach and leave on detach
    public final List<TreeItem> items = new CopyOnWriteArrayList<>();

    // Who else hears that the launchable apps changed (the look settings' preview)
    public final List<AppsChangeListener> clientRegistry = new CopyOnWriteArrayList<>();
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
        this.storage = blacklist;
        this.preferences = suggestionsBlacklist;
        this.workScheduler = suggestions;
        this.scope = dependencies;
    }

    // The names the usage count uses: the hidden apps and the apps kept out of the suggestions
    // are left out of the most used apps, which become the suggestions
    public final AppList storage;
    public final AppList preferences;
    public final AppList workScheduler;
    public final CoroutineScope scope;

    // Listeners of the item lists, each told of the changes of the list types it names
    public final List<ListItemBase> tickListeners = new CopyOnWriteArrayList<>();

    // The folders, each under the key of the entry it was made for
    private final Map<Object, Drawer> drawers = new ConcurrentHashMap<>();

    /**
     * Tells the listeners that follow the group's list type how the list changed.
     */
    public void notifyListeners(BatchGroup group, List<? extends ItemBase> previous, List<? extends ItemBase> current,
                                Collection<? extends ItemBase> added, Collection<? extends ItemBase> removed) {
        for (ListItemBase listener : tickListeners) {
            if (listener.itemIds == null) {
                continue;
            }
            for (int type : listener.itemIds) {
                if (type == group.type) {
                    listener.onDiffApplied(group, previous, current, added, removed, false);
                    break;
                }
            }
        }
    }

    /**
     * Shows the current suggestions, without the apps kept out of them, as the home screen's most
     * used items.
     */
    public void refresh() {
        List<ItemBase> shown = new ArrayList<>();
        for (ItemBase item : suggestions.items) {
            if (!blacklist.contains(item) && !suggestionsBlacklist.contains(item)) {
                shown.add(item);
            }
        }
        if (dependencies instanceof ScrollbarHost && ((ScrollbarHost) dependencies).itemRepository != null) {
            ((ScrollbarHost) dependencies).itemRepository.mostUsed.setItems(shown);
        }
    }

    // The installed apps as list items, by stored id; an app keeps its item while it stays
    // installed, so the lists and the home rows hold the same instance
    private final Map<String, ActivityEntry> apps = new ConcurrentHashMap<>();

    // How many apps become favourites on the first start, before the user chose any
    public static final int FIRST_START_FAVORITES = 5;

    /**
     * Reads the launchable apps (the activities the package manager lists for the launcher) as
     * list items, and gives each list back the items of its stored ids, in the order of the
     * apps' labels for those the list had no order for. Before any favourites were ever stored
     * (the first start), the first apps by label become the favourites. The package manager is
     * read on the calling thread, as home builds its rows from the result.
     */
    public synchronized List<ActivityEntry> loadApps() {
        Context context = dependencies.context;
        PackageManager packageManager = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UserHandle user = Process.myUserHandle();
        long serial = dependencies.preferenceStore.getSerialNumberForUser(user);
        List<ResolveInfo> activities = new ArrayList<>(packageManager.queryIntentActivities(main, 0));
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));
        List<ActivityEntry> installed = new ArrayList<>();
        Map<String, ActivityEntry> current = new HashMap<>();
        for (ResolveInfo info : activities) {
            ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            ItemInfoId id = new ItemInfoId(appId(component, serial), 0);
            String key = String.valueOf(id);
            ActivityEntry entry = apps.get(key);
            if (entry == null) {
                entry = new ActivityEntry(new BatchKey(component.getPackageName(), user), id);
            }
            current.put(key, entry);
            installed.add(entry);
        }
        apps.keySet().retainAll(current.keySet());
        apps.putAll(current);
        boolean firstStart = !dependencies.preferences.contains(favorites.key);
        for (AppList list : new AppList[]{favorites, blacklist, mediaApps, suggestions, suggestionsBlacklist}) {
            list.restore(installed);
        }
        if (firstStart) {
            // The launcher's own entry (its settings) is not one of them.
            List<ActivityEntry> first = new ArrayList<>();
            for (ActivityEntry entry : installed) {
                if (first.size() < FIRST_START_FAVORITES && !entry.batchKey.packageName.equals(context.getPackageName())) {
                    first.add(entry);
                }
            }
            favorites.onAppsChanged(first, false);
        }
        return installed;
    }

    /**
     * The stored apps were read again after a package sync: the lists follow the installed apps
     * and the home screen hears which apps came and which went. Runs on the main thread.
     */
    public void onAppsStored() {
        List<ActivityEntry> before = new ArrayList<>(apps.values());
        List<ActivityEntry> installed = loadApps();
        List<ActivityEntry> added = new ArrayList<>(installed);
        added.removeAll(before);
        before.removeAll(installed);
        if ((!added.isEmpty() || !before.isEmpty()) && dependencies instanceof ScrollbarHost) {
            ((ScrollbarHost) dependencies).itemRepository.publishItems(installed, added, before);
        }
        if (!added.isEmpty() || !before.isEmpty()) {
            for (AppsChangeListener listener : clientRegistry) {
                listener.onAppsChanged(installed, added, before);
            }
        }
    }

    /**
     * The installed app of the given id, or null when no installed app has it.
     */
    public ActivityEntry find(int id) {
        return apps.get(String.valueOf(new ItemInfoId(id, 0)));
    }

    /**
     * The id of an app's item: the same for an activity and user at every start.
     */
    public static int appId(ComponentName component, long userSerial) {
        return (component.flattenToString() + "#" + userSerial).hashCode() & 0x7fffffff;
    }

    /**
     * The launcher activity of the entry's package and user, or null when the package has none.
     */
    public LauncherActivityInfo findEntry(LauncherEntry source) {
        LauncherApps launcherApps = (LauncherApps) dependencies.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps == null) {
            return null;
        }
        UserHandle user = source.batchKey.user != null ? source.batchKey.user : Process.myUserHandle();
        try {
            List<LauncherActivityInfo> activities = launcherApps.getActivityList(source.batchKey.packageName, user);
            return activities.isEmpty() ? null : activities.get(0);
        } catch (SecurityException | IllegalStateException e) {
            // The user's profile is locked or gone
            return null;
        }
    }

    /**
     * The installed package of the entry, or null when it is not installed. Reads the package
     * manager, so callers run it off the main thread.
     */
    public PackageInfo loadDetails(LauncherEntry source) {
        try {
            return dependencies.context.getPackageManager().getPackageInfo(source.batchKey.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The folder made for the entry, or null when it has none; with nonEmpty an empty folder
     * counts as none.
     */
    public Drawer getDrawer(LauncherEntry entry, boolean nonEmpty) {
        Drawer drawer = drawers.get(entry.getKey());
        if (drawer == null || (nonEmpty && drawer.entries.isEmpty())) {
            return null;
        }
        return drawer;
    }

    /**
     * The folder made for the entry, created empty on first use.
     */
    public Drawer putDrawer(LauncherEntry entry) {
        Drawer drawer = drawers.get(entry.getKey());
        if (drawer == null) {
            drawer = new Drawer(entry);
            Drawer previous = ((ConcurrentHashMap<Object, Drawer>) drawers).putIfAbsent(entry.getKey(), drawer);
            if (previous != null) {
                drawer = previous;
            }
        }
        return drawer;
    }

    public void removeDrawer(LauncherEntry entry) {
        drawers.remove(entry.getKey());
    }

    /**
     * A folder: the entry it was made for and the entries it holds.
     */
    public static final class Drawer {
        public final LauncherEntry owner;
        public final List<LauncherEntry> entries = new CopyOnWriteArrayList<>();

        public Drawer(LauncherEntry owner) {
            this.owner = owner;
        }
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

        /**
         * The list's items as a collection whose membership goes by item id, so removeAll drops
         * the entries of these apps even when they are other instances.
         */
        public Collection<ItemBase> ignored() {
            return new AbstractCollection<ItemBase>() {
                @Override
                public boolean contains(Object o) {
                    return o instanceof ItemBase && AppList.this.contains((ItemBase) o);
                }

                @Override
                public Iterator<ItemBase> iterator() {
                    return items.iterator();
                }

                @Override
                public int size() {
                    return items.size();
                }
            };
        }

        /**
         * Takes back the items of the ids stored now from the installed apps: those still listed
         * keep their place, the others follow in the apps' order. Ids of apps not installed now stay
         * stored, so the apps come back when they are installed again.
         */
        public synchronized void restore(List<? extends ItemBase> installed) {
            ids.clear();
            ids.addAll(preferences.getStringSet(key, new HashSet<>()));
            List<ItemBase> kept = new ArrayList<>();
            for (ItemBase item : items) {
                if (installed.contains(item)) {
                    kept.add(item);
                }
            }
            for (ItemBase item : installed) {
                if (!kept.contains(item) && ids.contains(String.valueOf(item.itemId))) {
                    kept.add(item);
                }
            }
            items.clear();
            items.addAll(kept);
        }

        /**
         * Replaces the list with the given items, in their order (pinned is not used by the
         * stored lists).
         */
        public synchronized void onAppsChanged(List<? extends ItemBase> newItems, boolean pinned) {
            items.clear();
            items.addAll(newItems);
            ids.clear();
            for (ItemBase item : newItems) {
                ids.add(String.valueOf(item.itemId));
            }
            save();
        }

        private void save() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(key, new HashSet<>(ids));
            editor.apply();
        }
    }
}

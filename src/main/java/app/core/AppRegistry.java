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
    public final List<AppsChangeListener> appsChangeListeners = new CopyOnWriteArrayList<>();
    public final AppList favorites;
    public final AppList blacklist;
    public final AppList mediaApps;
    public final AppList suggestions;
    public final AppList suggestionsBlacklist;
    // The apps whose notifications are batched (NotificationBatcher)
    public final AppList batch;

    public AppRegistry(AppDependencies dependencies) {
        this.dependencies = dependencies;
        this.favorites = new AppList(this, TYPE_FAVORITES, "FAVORITES");
        this.blacklist = new AppList(this, TYPE_HIDDEN, "BLACKLIST");
        this.mediaApps = new AppList(this, TYPE_MEDIA_APPS, "MEDIA_APPS");
        this.suggestions = new AppList(this, TYPE_SUGGESTIONS, "SUGGESTIONS");
        this.suggestionsBlacklist = new AppList(this, TYPE_SUGGESTIONS_BLACKLIST, "SUGGESTIONS_BLACKLIST");
        this.batch = new AppList(this, NotificationBatcher.BATCH_GROUP_TYPE, "BATCH");
        // The lists tell home of their changes, so their work runs on the main thread
        this.scope = kotlinx.coroutines.CoroutineScopeKt.plus(dependencies, kotlinx.coroutines.Dispatchers.getMain());
    }

    public final CoroutineScope scope;

    // Listeners of the item lists, each told of the changes of the list types it names
    public final List<ListItemBase> listListeners = new CopyOnWriteArrayList<>();

    // The lists' types (BatchGroup.type), which the tree items name in their item ids
    public static final int TYPE_FAVORITES = 1;
    public static final int TYPE_SUGGESTIONS = 3;
    public static final int TYPE_SUGGESTIONS_BLACKLIST = 4;
    public static final int TYPE_MEDIA_APPS = 6;
    public static final int TYPE_HIDDEN = 9;
    public static final int TYPE_FOLDER = 13;

    // The folders, each under the key of the entry it was made for
    private final Map<Object, Drawer> drawers = new ConcurrentHashMap<>();

    /**
     * Tells the listeners and the attached tree items that follow the group's list type how the
     * list changed: the items before and now, and those that came and went.
     */
    public void publish(BatchGroup group, List<? extends ItemBase> previous, List<? extends ItemBase> current,
                        Collection<? extends ItemBase> added, Collection<? extends ItemBase> removed, boolean pinned) {
        List<ListItemBase> listeners = new ArrayList<>(listListeners);
        listeners.addAll(items);
        for (ListItemBase listener : listeners) {
            if (listener.itemIds == null) {
                continue;
            }
            for (int type : listener.itemIds) {
                if (type == group.type) {
                    listener.onDiffApplied(group, previous, current, added, removed, pinned);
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
        long serial = dependencies.userProfiles.getSerialNumberForUser(user);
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
        // The folders are items of the lists as the apps are, and hold apps themselves
        List<ItemBase> listed = new ArrayList<>(installed);
        listed.addAll(folders.values());
        // Shortcuts chosen into a list are read again from their apps
        if (listsHoldShortcuts() && dependencies instanceof ScrollbarHost) {
            ScrollbarHost host = (ScrollbarHost) dependencies;
            for (ActivityEntry entry : installed) {
                listed.addAll(ShortcutEntryKt.loadShortcuts(host.repository, host, entry, true));
            }
        }
        for (AppList list : new AppList[]{favorites, blacklist, mediaApps, suggestions, suggestionsBlacklist, batch}) {
            list.restore(listed);
        }
        for (CustomEntry folder : folders.values()) {
            folder.getContents().restore(installed);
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
        if (!foldersRead) {
            foldersRead = true;
            readFolders();
        }
        List<Runnable> ready = new ArrayList<>(whenReady);
        whenReady.clear();
        for (Runnable runnable : ready) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
        }
        return installed;
    }

    /**
     * Whether a list keeps the id of a shortcut (ShortcutEntry's index, 2).
     */
    private boolean listsHoldShortcuts() {
        for (AppList list : new AppList[]{favorites, blacklist, mediaApps, suggestions, suggestionsBlacklist}) {
            for (String id : dependencies.preferences.getStringSet(list.key, Collections.emptySet())) {
                if (id.endsWith("|2")) {
                    return true;
                }
            }
        }
        return false;
    }

    // The folders the user made, by their row in the Folder table; read once, after the apps
    public final Map<Integer, CustomEntry> folders = new ConcurrentHashMap<>();
    private boolean foldersRead;
    // Run on the main thread once the apps were read
    private final List<Runnable> whenReady = new ArrayList<>();

    /**
     * Runs the block on the main thread once the apps are read: soon when they are already.
     */
    public synchronized void runWhenReady(Runnable block) {
        if (!foldersRead) {
            whenReady.add(block);
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(block);
        }
    }

    /**
     * The installed apps, by label.
     */
    public synchronized List<ItemBase> allApps() {
        List<ItemBase> all = new ArrayList<>(apps.values());
        Collections.sort(all, ItemBase.COMPARATOR);
        return all;
    }

    /**
     * Reads the folders off the main thread; once they are there the lists take them back and the
     * home screen shows them.
     */
    private void readFolders() {
        dependencies.database.getQueryExecutor().execute(() -> {
            List<dralalio.launcher.savesystem.Folder> rows = dependencies.database.folderDao().all();
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                for (dralalio.launcher.savesystem.Folder row : rows) {
                    folders.put(row.id, new CustomEntry(this, row));
                }
                if (!rows.isEmpty()) {
                    List<ItemBase> shown = new ArrayList<>(favorites.items);
                    loadApps();
                    List<ItemBase> added = new ArrayList<>(favorites.items);
                    added.removeAll(shown);
                    ((ScrollbarHost) dependencies).itemRepository.publishItems(favorites.items, added,
                            Collections.emptyList());
                }
            });
        });
    }

    /**
     * Makes a new folder with the given name in the favourites, holding the given apps; the row is
     * stored first, so the folder has its id.
     */
    public void createFolder(String label, List<? extends ItemBase> entries, java.util.function.Consumer<CustomEntry> done) {
        dralalio.launcher.savesystem.Folder row = new dralalio.launcher.savesystem.Folder();
        row.packageName = dependencies.context.getPackageName();
        row.user = dependencies.userProfiles.getSerialNumberForUser(Process.myUserHandle());
        row.label = label;
        dependencies.database.getQueryExecutor().execute(() -> {
            row.id = (int) dependencies.database.folderDao().add(row);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                CustomEntry folder = new CustomEntry(this, row);
                folders.put(row.id, folder);
                folder.getContents().notify(entries, false);
                favorites.add(folder);
                if (done != null) {
                    done.accept(folder);
                }
            });
        });
    }

    /**
     * Deletes the folder: it leaves the lists, its row and its list of apps go.
     */
    public void deleteFolder(CustomEntry folder) {
        folders.remove(folder.folder.id);
        favorites.remove(folder);
        folder.getContents().notify(Collections.emptyList(), false);
        dependencies.preferences.edit().remove(folder.getContents().key)
                .remove(folder.getContents().key + "_ORDER").apply();
        removeDrawer(folder);
        dependencies.database.getQueryExecutor().execute(() -> dependencies.database.folderDao().delete(folder.folder.id));
    }

    /**
     * The apps of a folder: a list inside the favourites, stored as the other lists are, whose
     * entries are the folder's drawer.
     */
    public static final class FolderList extends AppList {
        public final CustomEntry folder;

        public FolderList(AppRegistry registry, CustomEntry folder) {
            super(registry, TYPE_FOLDER, "FOLDER_" + folder.folder.id);
            this.folder = folder;
        }

        @Override
        public int getParentId() {
            return TYPE_FAVORITES;
        }

        @Override
        protected synchronized void onItemsChanged(List<ItemBase> previous, List<ItemBase> current) {
            super.onItemsChanged(previous, current);
            Drawer drawer = registry.putDrawer(folder);
            List<LauncherEntry> entries = new ArrayList<>();
            for (ItemBase item : current) {
                if (item instanceof LauncherEntry) {
                    entries.add((LauncherEntry) item);
                }
            }
            drawer.entries.clear();
            drawer.entries.addAll(entries);
        }

        @Override
        public synchronized void restore(List<? extends ItemBase> installed) {
            super.restore(installed);
            onItemsChanged(new ArrayList<>(items), new ArrayList<>(items));
        }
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
            for (AppsChangeListener listener : appsChangeListeners) {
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
     * One list of items. The ids of its members are stored, in the list's order, so membership and
     * order survive a restart before the items themselves are loaded again.
     */
    public static class AppList extends BatchGroup {
        public final SharedPreferences preferences;
        public final String key;
        private final Set<String> ids;

        public AppList(AppRegistry registry, int type, String name) {
            super(type, 0);
            this.registry = registry;
            this.preferences = registry.dependencies.preferences;
            this.key = "dralalio.launcher.key.LIST_" + name;
            this.ids = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        }

        public synchronized boolean contains(ItemBase item) {
            return ids.contains(String.valueOf(item.itemId));
        }

        public void add(ItemBase item) {
            List<ItemBase> list = new ArrayList<>(items);
            if (!list.contains(item)) {
                list.add(item);
            }
            notify(list, false);
        }

        public void remove(ItemBase item) {
            List<ItemBase> list = new ArrayList<>(items);
            list.remove(item);
            synchronized (this) {
                ids.remove(String.valueOf(item.itemId));
            }
            notify(list, false);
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
         * Takes back the items of the ids stored now from the installed apps, in the stored order
         * (those without a stored place follow in the apps' order). Ids of apps not installed now
         * stay stored, so the apps come back when they are installed again.
         */
        public synchronized void restore(List<? extends ItemBase> installed) {
            ids.clear();
            ids.addAll(preferences.getStringSet(key, new HashSet<>()));
            List<String> order = java.util.Arrays.asList(preferences.getString(key + "_ORDER", "").split(","));
            List<ItemBase> kept = new ArrayList<>();
            for (ItemBase item : installed) {
                if (ids.contains(String.valueOf(item.itemId))) {
                    kept.add(item);
                }
            }
            Collections.sort(kept, (a, b) -> Integer.compare(place(order, a), place(order, b)));
            items.clear();
            items.addAll(kept);
        }

        private static int place(List<String> order, ItemBase item) {
            int index = order.indexOf(String.valueOf(item.itemId));
            return index < 0 ? Integer.MAX_VALUE : index;
        }

        /**
         * Replaces the list with the given items, in their order (pinned is not used by the
         * stored lists).
         */
        public void onAppsChanged(List<? extends ItemBase> newItems, boolean pinned) {
            notify(newItems, pinned);
        }

        /**
         * The ids of the items now in the list are stored in their order, after them those of the
         * items it holds that are not there now (apps not installed): the items that left it go.
         */
        @Override
        protected synchronized void onItemsChanged(List<ItemBase> previous, List<ItemBase> current) {
            List<String> order = new ArrayList<>();
            for (ItemBase item : current) {
                order.add(String.valueOf(item.itemId));
            }
            for (ItemBase item : previous) {
                ids.remove(String.valueOf(item.itemId));
            }
            for (ActivityEntry entry : registry.apps.values()) {
                ids.remove(String.valueOf(entry.itemId));
            }
            ids.removeAll(order);
            order.addAll(ids);
            ids.addAll(order);
            preferences.edit().putStringSet(key, new HashSet<>(ids))
                    .putString(key + "_ORDER", android.text.TextUtils.join(",", order)).apply();
        }
    }
}

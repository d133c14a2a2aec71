package app.core;

import android.os.UserHandle;

import dralalio.launcher.savesystem.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's data: opens the database at start, keeps the stored apps in memory and writes
 * their changes, and holds the list's root item and the callback that takes new items. While the
 * home screen runs, each tick reloads the apps if they were last read more than a minute ago.
 */
public final class DatabaseHelper implements TickListener {
    public static final long RELOAD_INTERVAL = 60_000L;

    public final ScrollbarHost app;
    public final ScrollbarHost host;
    public final Database storage;
    public StartupTask startupTask;
    public ItemStore itemStore;
    public StoreController storeController;
    public TreeItem rootItem;
    public ItemInfoCache.Callback callback;
    // The home list's adapter, and what moves its tiles while the list is being edited
    public HomeTileAdapter adapter;
    public TileMover tileMover;
    // Whether the home screen may act on its data; off while a permission dialog waits
    public boolean allowed = true;
    // The user profiles, each under its place in the profile list
    public final Profiles profiles = new Profiles();
    // Run once the permission dialog that turned access off has ended
    public final List<Runnable> listeners = new ArrayList<>();
    // The stored apps and shortcuts as search reads them
    public final StoredApps apps;

    public DatabaseHelper(ScrollbarHost app) {
        this.app = app;
        this.host = app;
        this.storage = app.database;
        this.apps = new StoredApps(app);
    }

    @Override
    public void onTick(long currentTimeMillis) {
        ItemStore store = itemStore;
        if (store != null && currentTimeMillis - store.loadedTime > RELOAD_INTERVAL) {
            store.load();
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * Drops what was read and reads it again.
     */
    public void reset() {
        ItemStore store = itemStore;
        if (store != null) {
            store.clear();
            store.load();
        }
    }

    public void clearSearchHistory() {
        ItemStore store = itemStore;
        if (store != null) {
            store.searchHistory.clear();
        }
    }

    /**
     * Lets go of the callback of the screen that is closing; the next screen sets its own.
     */
    public void close() {
        callback = null;
    }

    public void register(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Runs, once each, the listeners registered while access was off.
     */
    public void release() {
        List<Runnable> pending = new ArrayList<>(listeners);
        listeners.clear();
        for (Runnable listener : pending) {
            listener.run();
        }
    }

    /**
     * The user profiles the launcher shows, read afresh on each call.
     */
    public final class Profiles {
        public List<Profile> getAll() {
            List<UserHandle> users = app.userProfiles.getUsers();
            List<Profile> all = new ArrayList<>(users.size());
            for (int i = 0; i < users.size(); i++) {
                all.add(new Profile(i, users.get(i)));
            }
            return all;
        }
    }

    public static final class Profile {
        public final int index;
        public final UserHandle user;

        public Profile(int index, UserHandle user) {
            this.index = index;
            this.user = user;
        }
    }
}

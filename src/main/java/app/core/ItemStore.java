package app.core;

import dralalio.launcher.savesystem.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored apps held in memory, read from the database off the main thread, and the recent
 * searches of this session. Listeners hear each new list.
 */
public final class ItemStore {
    public final ScrollbarHost app;
    public final Database storage;
    public volatile List<AppRecord> apps = Collections.emptyList();
    public volatile long loadedTime;
    public final List<String> searchHistory = new CopyOnWriteArrayList<>();
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public ItemStore(ScrollbarHost app, Database storage) {
        this.app = app;
        this.storage = storage;
    }

    public void load() {
        storage.getQueryExecutor().execute(this::loadNow);
    }

    /**
     * Reads the table on the calling thread, which must not be the main thread.
     */
    public void loadNow() {
        apps = Collections.unmodifiableList(new ArrayList<>(storage.appDao().all()));
        loadedTime = System.currentTimeMillis();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void clear() {
        apps = Collections.emptyList();
        loadedTime = 0L;
    }
}

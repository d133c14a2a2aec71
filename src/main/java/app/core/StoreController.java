package app.core;

import java.util.List;

/**
 * Writes changes of the stored apps to the database, one batch at a time on the database's
 * thread, and reloads the item store after each batch.
 */
public final class StoreController {
    public final ScrollbarHost app;
    public final ItemStore store;

    public StoreController(ScrollbarHost app, ItemStore store) {
        this.app = app;
        this.store = store;
    }

    public void save(final List<AppRecord> records) {
        store.storage.getQueryExecutor().execute(() -> {
            store.storage.appDao().insert(records);
            store.loadNow();
        });
    }

    public void delete(final List<AppRecord> records) {
        store.storage.getQueryExecutor().execute(() -> {
            store.storage.appDao().delete(records);
            store.loadNow();
        });
    }
}

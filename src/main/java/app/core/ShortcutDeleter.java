package app.core;

import dralalio.launcher.savesystem.Database;

import java.util.List;

/**
 * Deletes the stored entries and app records of the given packages for good.
 */
public final class ShortcutDeleter extends OrderActionHandler {
    public final List<PackageKey> packages;

    public ShortcutDeleter(ScrollbarHost host, List<PackageKey> packages) {
        super(host);
        this.packages = packages;
        start();
    }

    @Override
    public void handleAction(WidgetRepository.Action sink) {
        Database database = handlerHost.database;
        StoreDatabase store = database.storeDatabase();

        for (PackageKey key : packages) {
            // Each package has its own try, so one failing package does not stop the others.
            try {
                List<ShortcutRecord> entries = store.listEntries(key.packageName, key.userId);
                for (ShortcutRecord entry : entries) {
                    sink.remove(new ItemInfoId(entry.id, 0), true);
                }
                store.deleteEntries(entries);
                database.appDao().delete(database.appDao().find(key.packageName, key.userId));
            } catch (Exception e) {
                ErrorLogger.log(e, null);
            }
        }
    }
}

/*
 * Abstract storage contract covering blob reads, shortcut record queries and updates, id lookups
 * and deletions, tags, transactions and task posting, with subclasses supplying every query. The
 * one concrete method, applyMigrations, walks an array of migrations. It binds each one's value at
 * its target's index through the abstract bindInt.
 */
package app.core;

import android.graphics.Typeface;

import java.util.List;

public abstract class StoreDatabase {
    public abstract byte[] readBlobByKey(String key, String type, long id);
    public abstract void setTypeface(Typeface typeface, boolean bold);
    public abstract boolean isOpen();
    public abstract List<Integer> findIdsSince(long timestamp, int limit);
    public abstract void deleteIds(int[] ids);
    public abstract void deleteAllIds(List<Integer> ids);
    public abstract Integer findRowId(String key, String type, long id);
    public abstract List<ShortcutRecord> listEntriesSince(long timestamp);
    public abstract StringMapEntry[] listTags();
    public abstract ShortcutRecord findEntry(String key, String type, long id);
    public abstract List<ShortcutRecord> listEntries(String key, long timestamp);
    public abstract byte[] readBlob(int id);
    public abstract void insertEntry(ShortcutRecord entry);
    public abstract void deleteEntries(List<ShortcutRecord> entries);
    public abstract int[] loadIds(String key, long id);
    public abstract Integer getRootId();
    public abstract void insertAll(ShortcutRecord... records);

    /**
     * This constructor ignores its int argument.
     */
    public StoreDatabase(int unused) {}

    public abstract Integer countEntries(String key, long timestamp);
    public abstract void updateEntry(ShortcutRecord entry);
    public abstract void updateEntries(List<ShortcutRecord> entries);
    public abstract void writeEntry(ShortcutRecord entry);

    public abstract void beginTransaction();
    public abstract ShortcutRecord getEntry(int id);
    public abstract void bindInt(int index, int value);
    public abstract int countByKey(String key);
    public abstract void setVersion(int version);
    public abstract void runInTransaction(Runnable runnable);
    public abstract int insertItems(java.util.List<String> items);
    public abstract AppRecord[] loadItems();
    public abstract void postTask(Runnable runnable);
    public abstract ShortcutRecord[] queryEntries();
    public abstract void deleteEnt(java.util.List<ShortcutRecord> entries);

    public void applyMigrations(MigrationSet.Migration[] migrations) {
        for (MigrationSet.Migration m : migrations) {
            // Null entries are skipped, so a sparse array is accepted.
            if (m != null) {
                MigrationTarget target = m.owner.target;
                // the target must not be in use while it is rebound
                if (target.state != 0) throw new IllegalStateException("Check failed.".toString());
                // Example: a migration with value 5 whose target has index 2 and state 0 leads to
                // bindInt(2, 5). A nonzero state throws and leaves later migrations unapplied,
                // while earlier ones stay bound.
                bindInt(target.index, m.value);
            }
        }
    }
}

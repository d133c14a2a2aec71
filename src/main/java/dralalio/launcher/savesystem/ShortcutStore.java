/*
 * Exposes the ShortcutRecord table to StoreDatabase callers through Room, which generates the body
 * of each abstract method from its annotation. Transactions, the open check and background tasks
 * go to the RoomDatabase given at construction, the same one Room's generated queries use, so
 * those queries share its transactions. Lookups by key, type and id match one shortcut of one
 * user, while lookups by key and user cover all of a package's shortcuts for that user.
 */
package dralalio.launcher.savesystem;

import android.graphics.Typeface;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.Update;

import app.core.AppRecord;
import app.core.ShortcutRecord;
import app.core.StoreDatabase;
import app.core.StringMapEntry;

import java.util.List;

/**
 * The ShortcutRecord table's queries behind StoreDatabase. A record is found by package name
 * (key), shortcut id (type) and user serial number (id). Members that are no query go to the
 * database itself; the ones with no meaning for a store throw UnsupportedOperationException.
 */
@Dao
public abstract class ShortcutStore extends StoreDatabase {
    /**
     * The database Room hands in when it builds this DAO; every member that is not a query
     * delegates to it.
     */
    private final RoomDatabase database;

    public ShortcutStore(RoomDatabase database) {
        super(0);
        this.database = database;
    }

    /**
     * Null when no row matches the three keys, or when the matching row has no icon.
     */
    @Override
    @Query("SELECT icon FROM ShortcutRecord WHERE package_name = :key AND shortcut_id = :type AND user_id = :id")
    public abstract byte[] readBlobByKey(String key, String type, long id);

    /**
     * Query arguments and settings are bound by Room's generated code, so raw binding and setup
     * calls have no meaning here.
     */
    @Override
    public void setTypeface(Typeface typeface, boolean bold) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    /**
     * Pages through changes: rows changed strictly after timestamp, earliest change first, at most
     * limit ids; a row whose updated_at equals timestamp is not included.
     */
    @Override
    @Query("SELECT id FROM ShortcutRecord WHERE updated_at > :timestamp ORDER BY updated_at LIMIT :limit")
    public abstract List<Integer> findIdsSince(long timestamp, int limit);

    /**
     * Room expands the array into one bound parameter per id, and an empty array deletes nothing.
     */
    @Override
    @Query("DELETE FROM ShortcutRecord WHERE id IN (:ids)")
    public abstract void deleteIds(int[] ids);

    @Override
    @Query("DELETE FROM ShortcutRecord WHERE id IN (:ids)")
    public abstract void deleteAllIds(List<Integer> ids);

    /**
     * A boxed Integer, so a missing row gives null rather than 0.
     */
    @Override
    @Query("SELECT id FROM ShortcutRecord WHERE package_name = :key AND shortcut_id = :type AND user_id = :id")
    public abstract Integer findRowId(String key, String type, long id);

    @Override
    @Query("SELECT * FROM ShortcutRecord WHERE updated_at > :timestamp")
    public abstract List<ShortcutRecord> listEntriesSince(long timestamp);

    /**
     * Each row becomes one StringMapEntry because the aliases match its key and value fields; key
     * is quoted because it is an SQL keyword.
     */
    @Override
    @Query("SELECT package_name AS `key`, shortcut_id AS value FROM ShortcutRecord")
    public abstract StringMapEntry[] listTags();

    @Override
    @Query("SELECT * FROM ShortcutRecord WHERE package_name = :key AND shortcut_id = :type AND user_id = :id")
    public abstract ShortcutRecord findEntry(String key, String type, long id);

    @Override
    @Query("SELECT * FROM ShortcutRecord WHERE package_name = :key AND user_id = :user")
    public abstract List<ShortcutRecord> listEntries(String key, long user);

    @Override
    @Query("SELECT icon FROM ShortcutRecord WHERE id = :id")
    public abstract byte[] readBlob(int id);

    /**
     * REPLACE deletes a row that clashes on the primary key or another unique value and then
     * inserts the new one.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertEntry(ShortcutRecord entry);

    @Override
    @Delete
    public abstract void deleteEntries(List<ShortcutRecord> entries);

    @Override
    @Query("SELECT id FROM ShortcutRecord WHERE package_name = :key AND user_id = :id")
    public abstract int[] loadIds(String key, long id);

    /**
     * Null when the table is empty, because MIN over no rows is NULL.
     */
    @Override
    @Query("SELECT MIN(id) FROM ShortcutRecord")
    public abstract Integer getRootId();

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(ShortcutRecord... records);

    /**
     * COUNT always yields a row, so no match gives 0 rather than null.
     */
    @Override
    @Query("SELECT COUNT(*) FROM ShortcutRecord WHERE package_name = :key AND user_id = :user")
    public abstract Integer countEntries(String key, long user);

    @Override
    @Update
    public abstract void updateEntry(ShortcutRecord entry);

    @Override
    @Update
    public abstract void updateEntries(List<ShortcutRecord> entries);

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void writeEntry(ShortcutRecord entry);

    /**
     * The transaction belongs to the shared database, so the generated queries on this DAO run
     * inside it until it is ended there.
     */
    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    @Query("SELECT * FROM ShortcutRecord WHERE id = :id")
    public abstract ShortcutRecord getEntry(int id);

    @Override
    public void bindInt(int index, int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Query("SELECT COUNT(*) FROM ShortcutRecord WHERE package_name = :key")
    public abstract int countByKey(String key);

    @Override
    public void setVersion(int version) {
        throw new UnsupportedOperationException();
    }

    /**
     * Room calls the runnable between begin and end, committing when it returns and rolling back
     * and rethrowing when it throws.
     */
    @Override
    public void runInTransaction(Runnable runnable) {
        database.runInTransaction(runnable);
    }

    @Override
    public int insertItems(List<String> items) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the AppRecord table rather than ShortcutRecord and gives an empty array when it has no
     * rows.
     */
    @Override
    @Query("SELECT * FROM AppRecord")
    public abstract AppRecord[] loadItems();

    @Override
    public void postTask(Runnable runnable) {
        // Queued on the executor Room runs its queries on and returns at once, so the runnable
        // runs off the calling thread.
        database.getQueryExecutor().execute(runnable);
    }

    @Override
    @Query("SELECT * FROM ShortcutRecord")
    public abstract ShortcutRecord[] queryEntries();

    @Override
    @Delete
    public abstract void deleteEnt(List<ShortcutRecord> entries);
}

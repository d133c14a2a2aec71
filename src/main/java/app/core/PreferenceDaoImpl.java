/*
 * Room data access for Preference rows that map a key to a long value. insert writes one row
 * inside its own transaction, replacing any row with the same key. It goes through an insertion
 * adapter that binds the key and value as parameters 1 and 2. getLongValue runs a one-parameter
 * select and reads the first column of the first row. Both methods assert they are off the main
 * thread.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.model.Preference;

public final class PreferenceDaoImpl implements PreferenceDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Preference> insertionAdapter;

    public PreferenceDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Preference>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Preference value) {
                String key = value.mKey;
                // A null key or value is bound as SQL NULL rather than skipped, so parameter
                // positions stay fixed.
                if (key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, key);
                }
                Long longValue = value.mValue;
                if (longValue == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, longValue.longValue());
                }
            }
        };
    }

    public void insert(Preference value) {
        this.database.assertNotMainThread();
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public Long getLongValue(String key) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        this.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            Long value = null;
            // Null is returned both when no row matches and when the stored long_value is NULL.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    value = Long.valueOf(cursor.getLong(0));
                }
            }
            return value;
        } finally {
            cursor.close();
            // release hands the query back to Room's pool, so it comes after the cursor is closed
            // and the query is not used afterwards.
            query.release();
        }
    }
}

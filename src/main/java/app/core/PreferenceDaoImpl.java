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

    public PreferenceDaoImpl(RoomDatabase dispatcherHost) {
        this.database = dispatcherHost;
        this.insertionAdapter = new EntityInsertionAdapter<Preference>(dispatcherHost) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a unique constraint is overwritten
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Preference value) {
                String str = value.mKey;
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                Long l = value.mValue;
                if (l == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, l.longValue());
                }
            }
        };
    }

    /**
     * setTransactionSuccessful is reached only if the insert returns. endTransaction runs in every
     * case, so a throwing insert is not marked successful.
     */
    public void insert(Preference value) {
        this.database.assertNotMainThread();
        RoomDatabase dispatcherHost = this.database;
        dispatcherHost.assertNotSuspendingTransaction();
        dispatcherHost.beginTransaction();
        try {
            this.insertionAdapter.insert(value);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns null both when no row matches and when the stored value is NULL. The cursor and
     * query are released even if reading throws.
     */
    public Long getLongValue(String key) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        this.database.assertNotMainThread();
        RoomDatabase dispatcherHost = this.database;
        Cursor cursor = DBUtil.query(dispatcherHost, query, false, null);
        try {
            Long l = null;
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    l = Long.valueOf(cursor.getLong(0));
                }
            }
            return l;
        } finally {
            cursor.close();
            query.release();
        }
    }
}

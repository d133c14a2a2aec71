package app.core;

import android.database.Cursor;

public final class PreferenceDaoImpl implements PreferenceDao {
    public final DispatcherHost database;
    public final InsertAdapter<Preference> insertionAdapter;

    public PreferenceDaoImpl(DispatcherHost dispatcherHost) {
        this.database = dispatcherHost;
        this.insertionAdapter = new InsertAdapter<Preference>(dispatcherHost) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a unique constraint is overwritten
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SqlStatement statement, Preference value) {
                String str = value.key;
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                Long l = value.longValue;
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
        DispatcherHost dispatcherHost = this.database;
        dispatcherHost.assertNotSuspending();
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
        SqlQuery query = SqlQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        this.database.assertNotMainThread();
        DispatcherHost dispatcherHost = this.database;
        Cursor cursor = QueryHelper.query(dispatcherHost, query, false, null);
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

/*
 * Room data-access object for the CustomIcon table, which keeps custom icons for items along with
 * a flags column. Bit value 1 in flags marks a row as chosen. updateFlags sets bits 1 and 2
 * together, and loadIcons returns only chosen rows where that pair is not yet complete, so calling
 * updateFlags after handling a row drops it from later loadIcons results. Every write runs in its
 * own database transaction, and every read closes its cursor and releases its query in a finally
 * block.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CustomIconDao extends BaseDao {

  /**
   * Every write method here opens and ends a transaction on this database.
   */
  public final RoomDatabase database;

  /**
   * INSERT OR REPLACE means a row that clashes with an existing unique key replaces the old row
   * instead of failing.
   */
  public final EntityInsertionAdapter<CustomIcon> insertAdapter;

  /**
   * Cached statement reused across calls; each acquire must be matched by a release.
   */
  public final SharedSQLiteStatement updateStatement;

  public final SharedSQLiteStatement deleteStatement;

  public CustomIconDao(final RoomDatabase __db) {
    super(0);
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<CustomIcon>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 10 follow this column order, and bind() must keep the same
        // order.
        return "INSERT OR REPLACE INTO `CustomIcon` (`flags`,`icon_icon_pack_package_name`,`icon_resource_name`,`launcher_icon_pack_package_name`,`suggestion_index`,`version`,`icon`,`icon_color`,`item_id`,`item_type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final CustomIcon value) {
        stmt.bindLong(1, value.flags);
        // Nullable strings are bound as SQL NULL because bindString does not take null.
        if (value.iconPackPackageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.iconPackPackageName);
        }
        if (value.iconResourceName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.iconResourceName);
        }
        if (value.launcherIconPackPackageName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.launcherIconPackPackageName);
        }
        stmt.bindLong(5, value.suggestionIndex);
        stmt.bindLong(6, value.version);
        if (value.icon == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.icon);
        }
        stmt.bindLong(8, value.iconColor);
        // Without an item, both item columns are stored as NULL.
        if (value.item != null) {
          stmt.bindLong(9, value.item.getItemType());
          stmt.bindLong(10, value.item.getItemIndex());
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
    this.updateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite's bitwise operators bind tighter than comparisons, so the test is (flags & 1) !=
        // 0. Example: flags 1 becomes 1 | 3 = 3, and 3 & 3 = 3, so loadIcons no longer returns the
        // row.
        return "UPDATE CustomIcon SET flags = flags | 3 WHERE item_id = (?) AND item_type = 0 AND launcher_icon_pack_package_name = (?) AND flags & 1 != 0";
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only chosen rows (bit value 1 set) that match the item, type and icon pack are deleted;
        // rows without that bit stay.
        return "DELETE FROM CustomIcon WHERE item_id = (?) AND item_type = (?) AND launcher_icon_pack_package_name = (?) AND flags & 1 != 0";
      }
    };
  }

  @Override
  public void updateFlags(final int itemId, final String packageName) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = this.updateStatement.acquire();
    stmt.bindLong(1, itemId);
    // A null package binds NULL, and "= NULL" is never true in SQL, so a null package updates no
    // rows.
    if (packageName == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, packageName);
    }
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      // Without this mark, endTransaction rolls the update back.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // hand the cached statement back for reuse
      this.updateStatement.release(stmt);
    }
  }

  @Override
  public void insert(final CustomIcon icon) {
    this.database.assertNotSuspendingTransaction();
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      this.insertAdapter.insert(icon);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(final int itemId, final int itemType, final String pkgName) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = this.deleteStatement.acquire();
    stmt.bindLong(1, itemId);
    stmt.bindLong(2, itemType);
    stmt.bindString(3, pkgName);
    this.database.assertNotMainThread();
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // hand the cached statement back for reuse
      this.deleteStatement.release(stmt);
    }
  }

  @Override
  public List<CustomIcon.IconRef> loadIcons() {
    final String _sql = "SELECT item_id, icon_icon_pack_package_name, icon_resource_name, launcher_icon_pack_package_name FROM CustomIcon WHERE item_type = 0 AND flags & 1 == 1 AND flags & 3 != 3";
    // The query has no placeholders, so it takes zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Looking up each column index once before the loop avoids a lookup per row, and the call
      // throws if a column is missing.
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfIconIconPackPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_icon_pack_package_name");
      final int _cursorIndexOfIconResourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_resource_name");
      final int _cursorIndexOfLauncherIconPackPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "launcher_icon_pack_package_name");
      // The list is sized up front to the cursor's row count.
      final List<CustomIcon.IconRef> _result = new ArrayList<CustomIcon.IconRef>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CustomIcon.IconRef _item;
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final String _tmpIconIconPackPackageName;
        if (_cursor.isNull(_cursorIndexOfIconIconPackPackageName)) {
          _tmpIconIconPackPackageName = null;
        } else {
          _tmpIconIconPackPackageName = _cursor.getString(_cursorIndexOfIconIconPackPackageName);
        }
        final String _tmpIconResourceName;
        if (_cursor.isNull(_cursorIndexOfIconResourceName)) {
          _tmpIconResourceName = null;
        } else {
          _tmpIconResourceName = _cursor.getString(_cursorIndexOfIconResourceName);
        }
        final String _tmpLauncherIconPackPackageName;
        if (_cursor.isNull(_cursorIndexOfLauncherIconPackPackageName)) {
          _tmpLauncherIconPackPackageName = null;
        } else {
          _tmpLauncherIconPackPackageName = _cursor.getString(_cursorIndexOfLauncherIconPackPackageName);
        }
        _item = new CustomIcon.IconRef(_tmpItemId, _tmpIconIconPackPackageName, _tmpIconResourceName, _tmpLauncherIconPackPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the query object is
      // returned to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The icons the user chose for apps (bit 1 set), sent or not: each row's item, the icon pack
   * applied when it was chosen and the icon's image.
   */
  public List<CustomIcon> loadChosenIcons() {
    // Rows are read by position, so indices 0, 1 and 2 must follow this SELECT's column order.
    final String _sql = "SELECT item_id, launcher_icon_pack_package_name, icon FROM CustomIcon WHERE item_type = 0 AND flags & 1 != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final List<CustomIcon> _result = new ArrayList<CustomIcon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Only the item, icon pack and icon are filled in; every other field keeps its default
        // value.
        final CustomIcon _item = new CustomIcon();
        _item.item = new ItemInfoId(_cursor.getInt(0), 0);
        _item.launcherIconPackPackageName = _cursor.isNull(1) ? null : _cursor.getString(1);
        _item.icon = _cursor.isNull(2) ? null : _cursor.getBlob(2);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

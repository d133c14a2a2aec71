/*
 * Room queries on the home-screen widget table: row ids by provider package and user or by host
 * widget id, every row, inserts, and deletes by row id.
 */
package app.core;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the WidgetEntity table: the widgets placed on the home screen.
 */
@Dao
public interface WidgetDao {
    @Query("SELECT id FROM WidgetEntity WHERE package_name = :packageName AND user = :user")
    int[] findIds(String packageName, long user);

    @Query("DELETE FROM WidgetEntity WHERE id IN (:ids)")
    void deleteIds(int[] ids);

    @Query("SELECT * FROM WidgetEntity")
    List<WidgetEntity> all();

    /**
     * Because widget_id has a unique index, inserting a row with an already-stored widget id
     * replaces the old row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WidgetEntity widget);

    /**
     * Null when no row holds this widget id, which is how WidgetMigration finds bound widgets
     * still lacking a row.
     */
    @Query("SELECT id FROM WidgetEntity WHERE widget_id = :key")
    Integer idOf(int key);

    @Query("DELETE FROM WidgetEntity WHERE id = :id")
    void deleteById(int id);
}

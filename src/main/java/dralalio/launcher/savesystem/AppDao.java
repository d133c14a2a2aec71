package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.core.AppRecord;

import java.util.List;

/**
 * Data access for the AppRecord table.
 */
@Dao
public interface AppDao {
    @Query("SELECT * FROM AppRecord")
    List<AppRecord> all();

    @Query("SELECT * FROM AppRecord WHERE package_name = :packageName AND user = :user")
    List<AppRecord> find(String packageName, long user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<AppRecord> records);

    /**
     * Marks a package's records (256 hidden, 512 removed: the new mark replaces the other, so a
     * hidden record moves on to removed) and stamps added_time with the time of the mark, which
     * the start-up sync ages them by.
     */
    @Query("UPDATE AppRecord SET flags = (flags & ~768) | :flag, added_time = :time WHERE package_name = :packageName AND user = :user")
    void addFlags(String packageName, long user, int flag, long time);

    @Delete
    void delete(List<AppRecord> records);
}

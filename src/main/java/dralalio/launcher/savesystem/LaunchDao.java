/*
 * Adds launch records and lists those whose time falls in a range, earliest first.
 */
package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the LaunchRecord table.
 */
@Dao
public interface LaunchDao {
    @Insert
    void insert(LaunchRecord record);

    /**
     * BETWEEN includes both ends, so a launch at exactly start or end is listed.
     */
    @Query("SELECT * FROM LaunchRecord WHERE time BETWEEN :start AND :end ORDER BY time")
    List<LaunchRecord> query(long start, long end);
}

package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the FeedUsage table.
 */
@Dao
public interface FeedUsageDao {
    @Query("SELECT * FROM FeedUsage WHERE timestamp BETWEEN :start AND :end ORDER BY timestamp")
    List<FeedUsage> feed(long start, long end);

    /**
     * Drops the records up to end, once they have been uploaded.
     */
    @Query("DELETE FROM FeedUsage WHERE timestamp <= :end")
    void clear(long end);
}

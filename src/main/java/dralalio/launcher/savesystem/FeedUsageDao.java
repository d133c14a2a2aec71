package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

/**
 * Data access for the FeedUsage table.
 */
@Dao
public interface FeedUsageDao {
    @Query("SELECT * FROM FeedUsage WHERE timestamp BETWEEN :start AND :end ORDER BY timestamp")
    List<FeedUsage> feed(long start, long end);

    /**
     * Drops the records up to end, once they have been uploaded: the feed's and the others the
     * report sends (notifications, activity, survey answers). The launches stay, as most used
     * counts a month of them.
     */
    @Transaction
    default void clear(long end) {
        clearFeed(end);
        clearNotifications(end);
        clearActivity(end);
        clearSurveys(end);
    }

    @Query("DELETE FROM FeedUsage WHERE timestamp <= :end")
    void clearFeed(long end);

    @Query("DELETE FROM NotificationRecord WHERE postTime <= :end")
    void clearNotifications(long end);

    @Query("DELETE FROM Session WHERE timestamp <= :end")
    void clearActivity(long end);

    @Query("DELETE FROM SurveyResult WHERE timestamp <= :end")
    void clearSurveys(long end);
}

/*
 * Lists the notifications whose post time falls in an inclusive range, earliest first; removeTime
 * plays no part.
 */
package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the NotificationRecord table.
 */
@Dao
public interface NotificationRecordDao {
    @Query("SELECT * FROM NotificationRecord WHERE postTime BETWEEN :start AND :end ORDER BY postTime")
    List<NotificationRecord> list(long start, long end);
}

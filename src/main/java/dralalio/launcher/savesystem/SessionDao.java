/*
 * Adds sessions one at a time or as a batch, and lists those whose timestamp falls in an inclusive
 * range, earliest first.
 */
package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.core.Session;

import java.util.List;

/**
 * Data access for the Session table.
 */
@Dao
public interface SessionDao {
    @Insert
    void insert(Session session);

    @Insert
    void insertAll(List<Session> sessions);

    @Query("SELECT * FROM Session WHERE timestamp BETWEEN :start AND :end ORDER BY timestamp")
    List<Session> list(long start, long end);
}

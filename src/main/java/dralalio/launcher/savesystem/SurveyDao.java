/*
 * Adds survey answers, lists those given in an inclusive time range earliest first, and removes
 * every answer up to a cutoff.
 */
package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the SurveyResult table.
 */
@Dao
public interface SurveyDao {
    @Insert
    void insert(SurveyResult result);

    @Query("SELECT * FROM SurveyResult WHERE timestamp BETWEEN :start AND :end ORDER BY timestamp")
    List<SurveyResult> list(long start, long end);

    /**
     * The cutoff is inclusive: an answer given exactly at end is removed as well.
     */
    @Query("DELETE FROM SurveyResult WHERE timestamp <= :end")
    void clear(long end);
}

/*
 * Writes a batch of usage scores, each one replacing the stored row for the same item type and
 * index, and reads every score back.
 */
package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the UsageScore table.
 */
@Dao
public interface UsageScoreDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<UsageScore> scores);

    @Query("SELECT * FROM UsageScore")
    List<UsageScore> all();
}

package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Data access for the Folder table.
 */
@Dao
public interface FolderDao {
    @Query("SELECT id FROM Folder WHERE package_name = :packageName AND user = :user")
    int[] findFolderIds(String packageName, long user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Folder folder);
}

package dralalio.launcher.savesystem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Data access for the Folder table.
 */
@Dao
public interface FolderDao {
    @Query("SELECT id FROM Folder WHERE package_name = :packageName AND user = :user")
    int[] findFolderIds(String packageName, long user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Folder folder);

    /** Stores a new folder and gives its id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long add(Folder folder);

    @Query("SELECT * FROM Folder")
    List<Folder> all();

    @Query("DELETE FROM Folder WHERE id = :id")
    void delete(int id);
}

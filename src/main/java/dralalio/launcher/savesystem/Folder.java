package dralalio.launcher.savesystem;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the Folder table: a folder on the home screen and the package it was made for (user
 * is the profile's serial number).
 */
@Entity
public class Folder {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "package_name")
    public String packageName;

    public long user;

    public String label;

    public int flags;
}

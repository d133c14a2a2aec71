package app.core;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * A row of the AppRecord table: one launcher activity of a package for one user (user is the
 * profile's serial number), with the version and times it was stored at.
 */
@Entity(primaryKeys = {"package_name", "class_name", "user"})
public class AppRecord {
    @NonNull
    @ColumnInfo(name = "package_name")
    public String packageName = "";

    public long user;

    @NonNull
    @ColumnInfo(name = "class_name")
    public String className = "";

    @ColumnInfo(name = "version_code")
    public long versionCode;

    @ColumnInfo(name = "updated_time")
    public long updatedTime;

    public int flags;

    @ColumnInfo(name = "added_time")
    public long addedTime;
}

package app.core;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A row of the ShortcutRecord table: a pinned or dynamic shortcut of a package for one user
 * (user is the profile's serial number).
 */
@Entity(indices = {@Index(value = {"package_name", "shortcut_id", "user_id"}, unique = true)})
public class ShortcutRecord {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "shortcut_id")
    public String shortcutId;

    @ColumnInfo(name = "user_id")
    public long userId;

    public String label;

    @ColumnInfo(name = "intent_uri")
    public String intentUri;

    public byte[] icon;

    public int flags;

    @ColumnInfo(name = "updated_at")
    public long updatedAt;

    @ColumnInfo(name = "changed_at")
    public long changedAt;
}

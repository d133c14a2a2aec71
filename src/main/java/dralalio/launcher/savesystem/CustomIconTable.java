package dralalio.launcher.savesystem;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The columns of the CustomIcon table, for the schema. Rows are read and written as
 * app.core.CustomIcon through app.core.CustomIconDao, whose SQL names these columns.
 */
@Entity(tableName = "CustomIcon", primaryKeys = {"item_id", "item_type"})
public class CustomIconTable {
    public int flags;

    @ColumnInfo(name = "icon_icon_pack_package_name")
    public String iconPackPackageName;

    @ColumnInfo(name = "icon_resource_name")
    public String iconResourceName;

    @ColumnInfo(name = "launcher_icon_pack_package_name")
    public String launcherIconPackPackageName;

    @ColumnInfo(name = "suggestion_index")
    public int suggestionIndex;

    public int version;

    public byte[] icon;

    @ColumnInfo(name = "icon_color")
    public int iconColor;

    @ColumnInfo(name = "item_id")
    public int itemId;

    @ColumnInfo(name = "item_type")
    public int itemType;
}

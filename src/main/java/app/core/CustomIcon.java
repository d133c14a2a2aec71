package app.core;

/**
 * A row of the CustomIcon table: the icon chosen for an item, with the icon pack it came from.
 */
public class CustomIcon {
    public int flags;
    public String iconPackPackageName;
    public String iconResourceName;
    public String launcherIconPackPackageName;
    public int suggestionIndex;
    public int version;
    public byte[] icon;
    public int iconColor;
    public ItemInfoId item;

    /**
     * The columns loadIcons reads: the item and where its icon comes from.
     */
    public static final class IconRef {
        public final int itemId;
        public final String iconPackPackageName;
        public final String iconResourceName;
        public final String launcherIconPackPackageName;

        public IconRef(int itemId, String iconPackPackageName, String iconResourceName,
                       String launcherIconPackPackageName) {
            this.itemId = itemId;
            this.iconPackPackageName = iconPackPackageName;
            this.iconResourceName = iconResourceName;
            this.launcherIconPackPackageName = launcherIconPackPackageName;
        }
    }
}

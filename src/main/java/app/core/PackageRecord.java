package app.core;

/**
 * A stored package entry, as PackageStore.insertPackage writes it.
 */
public class PackageRecord {
    public String packageName;
    public String className;
    public String title;
    public String icon;
    public String color;
    public int flags;
    public String component;
}

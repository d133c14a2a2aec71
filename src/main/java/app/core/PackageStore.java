/*
 * Storage contract for installed package and shortcut records: inserting rows, looking up packages
 * by name, checking installed or hidden state, and updating install timestamps and hidden flags by
 * package and class.
 */
package app.core;

public interface PackageStore {
    void insertPackage(String pkg, String cls, String title, String icon, String color, int flags, String cmp);

    void insertShortcut(String pkg, int userId, String label, int widgetSize, long id, long updated, boolean uninstall, int flags, String cmp, String intentUri);

    boolean isInstalled(String packageName);

    boolean hasPackage(String packageName);

    PackageRecord getPackage(String packageName);

    void updateTimestamp(String pkg, String cls, long installTime);

    void updateFlag(String pkg, String cls, String label, boolean hidden);

    boolean isPackageHidden(String packageName);
}

/*
 * Updates the stored launcher activities for each package in the list. For each package and user,
 * it reads the package version and the old app records. It then walks the launcher activities of
 * that user, writing a fresh app record and inserting or updating the matching stored entry for
 * each one, and passes every entry to the sink. Next it removes app records and entries whose
 * activity class no longer exists, telling the sink of each removal. Each package runs in its own
 * try, so a failure is logged and the next package still goes ahead. Writes already made for the
 * failed package stay as they are.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import dralalio.launcher.savesystem.Database;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores the installed launcher activities of the given packages: one app record and one entry
 * (keyed by class name) per activity and user, with the current label, icon, version and flags.
 * Entries of activities that are gone are removed; pinned shortcuts of the package are kept.
 */
public final class ShortcutAdder extends OrderActionHandler {
    public final ShortcutPackageCallback callback;
    public final List<PackageKey> packages;

    public ShortcutAdder(ScrollbarHost host, ShortcutPackageCallback callback, List<PackageKey> packages) {
        super(host);
        this.callback = callback;
        this.packages = packages;
        // Starts the handler as soon as it is built; the caller does not call start itself.
        start();
    }

    @Override
    public void handleAction(WidgetRepository.Action sink) {
        Database database = handlerHost.database;
        StoreDatabase store = database.storeDatabase();
        PackageManager packageManager = handlerHost.context.getPackageManager();
        // Only its time is read below: one timestamp shared by every record and entry this run
        // writes.
        ItemFilter filter = new ItemFilter(handlerHost, 0L, null, 6);

        for (PackageKey key : packages) {
            try {
                long versionCode = versionCode(packageManager, key.packageName);
                List<AppRecord> oldRecords = database.appDao().find(key.packageName, key.userId);
                List<AppRecord> records = new ArrayList<>();
                Set<String> classNames = new HashSet<>();

                for (LauncherActivityInfo info : callback.getActivitiesForAllUsers(key.packageName)) {
                    // The activity list spans all users, so only those whose user serial number
                    // matches the key's user are kept.
                    if (handlerHost.userProfiles.getSerialNumberForUser(info.getUser()) != key.userId) {
                        continue;
                    }
                    ComponentName component = info.getComponentName();
                    String className = component.getClassName();
                    // Gathers the class names still present, which the clean-up after the loop
                    // compares against.
                    classNames.add(className);

                    // The same bits the start-up sync compares: 0x400 work profile, 0x80
                    // suspended, 2 installed on removable storage.
                    ApplicationInfo applicationInfo = info.getApplicationInfo();
                    int flags = 0;
                    if (handlerHost.userProfiles.isWorkProfile(info.getUser())) {
                        flags |= 0x400;
                    }
                    // FLAG_SUSPENDED exists only from Android N, hence the version check. A
                    // suspended app in a work profile gets 0x400 | 0x80 = 0x480.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (applicationInfo.flags & ApplicationInfo.FLAG_SUSPENDED) != 0) {
                        flags |= 0x80;
                    }
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        flags |= 2;
                    }

                    AppRecord record = new AppRecord();
                    record.packageName = key.packageName;
                    record.user = key.userId;
                    record.className = className;
                    record.versionCode = versionCode;
                    record.updatedTime = filter.time;
                    record.flags = flags;
                    // A record kept from before keeps its added time unless it was marked for
                    // removal, which used that time for the mark.
                    record.addedTime = filter.time;
                    // If several old records share the class name and none has the 0x300 bits, the
                    // last one in the list supplies the time.
                    for (AppRecord old : oldRecords) {
                        if (old.className.equals(className) && (old.flags & 0x300) == 0) {
                            record.addedTime = old.addedTime;
                        }
                    }
                    records.add(record);

                    // Found by package, class name and user, so an activity already stored is
                    // updated in place rather than stored twice.
                    ShortcutRecord entry = store.findEntry(key.packageName, className, key.userId);
                    boolean isNew = entry == null;
                    if (isNew) {
                        entry = new ShortcutRecord();
                        entry.packageName = key.packageName;
                        entry.shortcutId = className;
                        entry.userId = key.userId;
                    }
                    entry.label = String.valueOf(info.getLabel());
                    // A main-launch intent for this exact component, starting in a new task or
                    // bringing an existing task forward.
                    entry.intentUri = Intent.makeMainActivity(component)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            .toUri(0);
                    entry.icon = iconBytes(info);
                    entry.flags = flags;
                    // Both times are set to this run's timestamp, for new and updated entries
                    // alike.
                    entry.updatedAt = entry.changedAt = filter.time;
                    if (isNew) {
                        store.insertEntry(entry);
                        // Read back for the id the database gave it.
                        entry = store.findEntry(key.packageName, className, key.userId);
                    } else {
                        store.updateEntry(entry);
                    }
                    // Sent for every current activity, not only for entries that changed.
                    sink.update(new InfoItem(handlerHost, entry));
                }

                // Written in one call after the loop, including records for activities that were
                // already stored.
                database.appDao().insert(records);

                List<AppRecord> goneRecords = new ArrayList<>();
                Set<String> goneClassNames = new HashSet<>();
                for (AppRecord old : oldRecords) {
                    // With old records {A, B} and current activities {A, C}, only B is gone. C was
                    // stored as new inside the loop.
                    if (!classNames.contains(old.className)) {
                        goneRecords.add(old);
                        goneClassNames.add(old.className);
                    }
                }
                database.appDao().delete(goneRecords);

                // Only the entries of activities that are gone; the package's pinned shortcuts,
                // stored beside them under their own ids, stay.
                List<ShortcutRecord> goneEntries = new ArrayList<>();
                for (ShortcutRecord entry : store.listEntries(key.packageName, key.userId)) {
                    if (goneClassNames.contains(entry.shortcutId)) {
                        goneEntries.add(entry);
                        // The sink is told before the rows are deleted, using the entry's stored
                        // id.
                        sink.remove(new ItemInfoId(entry.id, 0), true);
                    }
                }
                store.deleteEntries(goneEntries);
            } catch (Exception e) {
                // Logged and skipped: the loop moves on to the next package.
                ErrorLogger.log(e, null);
            }
        }
    }

    // A package that cannot be found reads as version 0, as in the start-up sync.
    private static long versionCode(PackageManager packageManager, String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            // From Android P the long version code is used; older systems give the int
            // versionCode, widened to long.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    private static byte[] iconBytes(LauncherActivityInfo info) {
        try {
            // Density 0 asks for the icon at the device's default density.
            Drawable icon = info.getIcon(0);
            // Drawables with no intrinsic size report -1, so each side is at least 1, giving a 1x1
            // bitmap instead of a failing createBitmap.
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        } catch (Exception e) {
            ErrorLogger.log(e, null);
            // A failed icon is stored as null while the rest of the entry is still written.
            return null;
        }
    }
}

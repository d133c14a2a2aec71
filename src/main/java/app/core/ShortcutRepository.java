/*
 * Turns either a system ShortcutInfo or an app list item into a ShortcutRecord and queues it for
 * storage. createShortcut picks the path by the source's type. fromShortcutInfo and fromItem both
 * start from newRecord, which fills the package, the stored user id and the two timestamps. Either
 * path may hand a ShortcutInfo to requestPin. Pinning and storing don't depend on each other: the
 * row is queued even when pinning is unsupported or fails.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;

/**
 * Creates the launcher's own shortcuts and keeps them in the shortcut table. A shortcut comes
 * either from a pin request the user accepted (a ShortcutInfo) or from an item of the app lists;
 * with requestPin the system is also asked to pin it.
 */
public final class ShortcutRepository {
    public final ServiceRegistrar host;

    public ShortcutRepository(ServiceRegistrar host) {
        this.host = host;
    }

    /**
     * Returns the stored record of the new shortcut, or null when none could be made. The row is
     * written on the database's own thread.
     */
    public Object createShortcut(Object source, boolean requestPin) {
        ShortcutRecord record;
        // The SDK check comes first, so the ShortcutInfo class is only touched on API 25 and
        // later. Asking the system to pin also needs API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && source instanceof ShortcutInfo) {
            record = fromShortcutInfo((ShortcutInfo) source);
            if (requestPin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestPin((ShortcutInfo) source);
            }
        } else if (source instanceof ItemBase) {
            record = fromItem((ItemBase) source, requestPin);
        } else {
            return null;
        }
        if (record == null) {
            return null;
        }
        // Queued on the database's query executor, so the caller gets the record back without
        // waiting for the row to be written.
        host.database.getQueryExecutor().execute(() -> host.database.storeDatabase().writeEntry(record));
        return record;
    }

    private ShortcutRecord fromShortcutInfo(ShortcutInfo info) {
        ShortcutRecord record = newRecord(info.getPackage(), info.getUserHandle());
        record.shortcutId = info.getId();
        CharSequence label = info.getShortLabel();
        record.label = label == null ? null : label.toString();
        Intent intent = info.getIntent();
        record.intentUri = intent == null ? null : intent.toUri(0);
        return record;
    }

    private ShortcutRecord fromItem(ItemBase item, boolean requestPin) {
        // An item without a batchKey has no package to launch, so no shortcut is made.
        if (item.batchKey == null) {
            return null;
        }
        Context context = host.context;
        PackageManager packageManager = context.getPackageManager();
        String packageName = item.batchKey.packageName;
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives no intent and no shortcut.
        if (intent == null) {
            return null;
        }
        // The package name stays as the label when the app info can't be read.
        String label = packageName;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            label = String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log(e, null);
        }
        ShortcutRecord record = newRecord(packageName, item.batchKey.user);
        // The id comes from the item id, so item 7 gives "item-7". With the table's unique index
        // on package, shortcut id and user, that means one row per item and user.
        record.shortcutId = "item-" + item.itemId;
        record.label = label;
        record.intentUri = intent.toUri(0);
        if (requestPin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pinned shortcut has the same id and intent as the stored row, with the
            // platform's default app icon.
            ShortcutInfo info = new ShortcutInfo.Builder(context, record.shortcutId)
                    .setShortLabel(label)
                    .setIntent(intent)
                    .setIcon(Icon.createWithResource(context, android.R.drawable.sym_def_app_icon))
                    .build();
            requestPin(info);
        }
        return record;
    }

    private ShortcutRecord newRecord(String packageName, UserHandle user) {
        ShortcutRecord record = new ShortcutRecord();
        long now = System.currentTimeMillis();
        record.packageName = packageName;
        // A null user means the current process's user; getId turns the handle into the value
        // stored in user_id.
        record.userId = host.database.getId(user == null ? Process.myUserHandle() : user);
        record.updatedAt = now;
        record.changedAt = now;
        return record;
    }

    private void requestPin(ShortcutInfo info) {
        android.content.pm.ShortcutManager manager =
                host.context.getSystemService(android.content.pm.ShortcutManager.class);
        try {
            // A launcher that can't pin is skipped without notice. A RuntimeException from the
            // system is logged, not thrown, so the record is still stored.
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                manager.requestPinShortcut(info, null);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e, null);
        }
    }
}

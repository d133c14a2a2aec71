package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.view.View;

/**
 * An item of the app lists: an app, shortcut or widget of one package and user.
 */
public abstract class ItemBase {
    public final BatchKey batchKey;
    public final ItemInfoId itemId;

    public ItemBase(BatchKey batchKey, ItemInfoId itemId) {
        this.batchKey = batchKey;
        this.itemId = itemId;
        this.component = batchKey;
    }

    /**
     * The package and user the item belongs to (the same key as batchKey).
     */
    public final BatchKey component;

    /**
     * Orders items by the name they show, ignoring case.
     */
    public static final java.util.Comparator<ItemBase> COMPARATOR = (a, b) ->
            String.CASE_INSENSITIVE_ORDER.compare(ItemDetails.getTitle(a), ItemDetails.getTitle(b));

    /**
     * The header a selection list shows the item under when it has a place of its own (a folder
     * under the folders); null for the list's usual one.
     */
    public TitleItem getHeader() {
        return null;
    }

    /**
     * Starts the item from the given view (host is the app's service container): by default the
     * package's main activity for its user. Returns whether something was started.
     */
    public boolean launch(Object host, View view) {
        if (view == null) {
            return false;
        }
        Context context = view.getContext();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        android.graphics.Rect bounds = null;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            bounds = new android.graphics.Rect(location[0], location[1],
                    location[0] + view.getWidth(), location[1] + view.getHeight());
        }
        try {
            if (launcherApps != null && batchKey.user != null) {
                for (android.content.pm.LauncherActivityInfo info
                        : launcherApps.getActivityList(batchKey.packageName, batchKey.user)) {
                    launcherApps.startMainActivity(info.getComponentName(), batchKey.user, bounds, null);
                    return true;
                }
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(batchKey.packageName);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            ToastUtils.showToast(context, dralalio.launcher.R.string.error_app_not_available, context, 0);
            return false;
        }
    }

    /**
     * The form Java callers use with the options, source and marker left out (mask 12).
     */
    public static boolean launch(ItemBase item, Object host, View view, Object options, Object source,
                                 int mask, Object marker) {
        boolean launched = item.launch(host, view);
        // Each launch is recorded: most used, the recent apps and the usage report read them.
        // An app is recorded under its stored entry's id, as the usage count and the report read them.
        if (launched && host instanceof ServiceRegistrar) {
            dralalio.launcher.savesystem.Database database = ((AppDependencies) host).database;
            InfoItem stored = item.itemId.getItemIndex() == 0 && !(item instanceof InfoItem)
                    ? ((ServiceRegistrar) host).widgetRepository.storedApp(item.itemId.getItemType()) : null;
            dralalio.launcher.savesystem.LaunchRecord record = new dralalio.launcher.savesystem.LaunchRecord(
                    stored != null ? stored.itemId : item.itemId, System.currentTimeMillis());
            database.getQueryExecutor().execute(() -> database.launchDao().insert(record));
        }
        return launched;
    }
}

package app.core;

import android.content.SharedPreferences;

/**
 * The first start of the launcher: records when it began and the system state the labels were
 * read in, starts the first app-list sync and ends in boot state 1, after which every start takes
 * the normal path. With restored set the stored data came from a backup, so every stored app is
 * read again.
 */
public final class FirstBootSetup {
    public final ScrollbarHost app;
    public final boolean restored;

    public FirstBootSetup(ScrollbarHost app, boolean restored) {
        this.app = app;
        this.restored = restored;
        SharedPreferences preferences = app.preferences;
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("dralalio.launcher.key.FIRST_START_TIME")) {
            editor.putLong("dralalio.launcher.key.FIRST_START_TIME", now);
        }
        editor.putString("dralalio.launcher.key.SYSTEM_STATE", IconReloader.Companion.systemState(app));
        if (restored) {
            editor.putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", now);
        }
        editor.putInt("dralalio.launcher.key.BOOT_STATE", 1);
        editor.apply();
        app.shortcutManager.refresh();
    }
}

package app.core;

import android.content.Context;

import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.settings.SettingsActivity;

/**
 * Opens the launcher's settings.
 */
public final class SettingsLauncher {
    private SettingsLauncher() {
    }

    /**
     * Opens the settings as SettingsActivity.Companion.launch does (the first open is remembered
     * and logged); options are not used, the launch picks its own.
     */
    public static void open(Context context, android.os.Bundle options) {
        SettingsActivity.Companion.launch(LauncherApplication.get(context), null);
    }
}

package app.core;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the launcher's settings.
 */
public final class SettingsLauncher {
    private SettingsLauncher() {
    }

    /**
     * Opens the settings; options are the activity options to start them with, or null.
     */
    public static void open(Context context, android.os.Bundle options) {
        Intent intent = new Intent().setClassName(context, "dralalio.launcher.settings.SettingsActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent, options);
    }
}

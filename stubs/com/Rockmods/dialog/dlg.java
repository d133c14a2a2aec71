package com.Rockmods.dialog;

import android.app.Activity;

/**
 * Stand-in for a third-party hook (com.Rockmods.dialog, not on any registry and with no source
 * here) that the settings window calls first thing on every open. What its dialog shows is not
 * known, so this shows nothing and leaves the activity as it was.
 */
public final class dlg {
    private dlg() {
    }

    public static void Show(Activity activity) {
    }
}

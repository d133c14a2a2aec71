package app.core;

import android.content.Intent;

/**
 * Flags for activities started from the home screen.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * Starts the activity in its own task (needed outside an activity context), bringing an existing
     * task forward as it was left; newTask false keeps the caller's task.
     */
    public static Intent applyLaunchFlags(Intent intent, boolean newTask) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }
}

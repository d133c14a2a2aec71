package com.google.android.gms.tasks;

/**
 * Stand-in for play-services-tasks' task factory (kept under the obfuscated name the app uses),
 * called by app.core.CompletionListener: FYl5E0VKquIMoIhkTTVHTF6Ao gives a task already completed
 * with the given result, as the real Tasks.forResult does.
 */
public final class WcfcMzomrJ3fjfUs8tTx4w {
    private WcfcMzomrJ3fjfUs8tTx4w() {
    }

    public static <TResult> Task<TResult> FYl5E0VKquIMoIhkTTVHTF6Ao(TResult result) {
        return Tasks.forResult(result);
    }
}

package app.core;

import com.google.android.gms.tasks.Task;

/**
 * Listener that a task calls once it completes (play-services-tasks' internal listener shape).
 */
public interface TaskCompletionListener<TResult> {
    void cancel();

    void onComplete(Task<TResult> task);
}

package com.google.android.gms.tasks;

/**
 * Stand-in for play-services-tasks' internal task implementation, as called by
 * app.core.TaskContinuation, ExecutorContinuation and ContinuationRunnable: setException fails the
 * task, setResult completes it with a result, cancel cancels it. Backed by the real
 * TaskCompletionSource.
 */
public class CancellableTaskCompletionSource<TResult> {
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TResult> source = new TaskCompletionSource<>(cancellation.getToken());

    public final void setException(Exception exception) {
        source.setException(exception);
    }

    public final void setResult(TResult result) {
        source.setResult(result);
    }

    public final void cancel() {
        cancellation.cancel();
    }
}

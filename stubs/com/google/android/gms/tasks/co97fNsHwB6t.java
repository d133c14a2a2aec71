package com.google.android.gms.tasks;

/**
 * Stand-in for play-services-tasks' internal task implementation (kept under the obfuscated name
 * the app uses), as called by app.core.TaskContinuation, ExecutorContinuation and
 * ContinuationRunnable: cyG78vpQHefcwt fails the task, bw0jElc3dzReV1Roi1 completes it with a
 * result, m1UPzi7tKSzug6KGlr cancels it. Backed by the real TaskCompletionSource.
 */
public class co97fNsHwB6t<TResult> {
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TResult> source = new TaskCompletionSource<>(cancellation.getToken());

    public final void cyG78vpQHefcwt(Exception exception) {
        source.setException(exception);
    }

    public final void bw0jElc3dzReV1Roi1(TResult result) {
        source.setResult(result);
    }

    public final void m1UPzi7tKSzug6KGlr() {
        cancellation.cancel();
    }
}

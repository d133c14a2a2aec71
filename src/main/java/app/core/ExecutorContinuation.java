/*
 * Hands a finished task to a continuation that runs on a chosen executor: when notified of
 * completion, the listener wraps itself and the task in a ContinuationRunnable and queues it
 * there, so the callback thread only enqueues work.
 */
package app.core;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public final class ExecutorContinuation<TResult, TContinuationResult> implements TaskCompletionListener<TResult> {
    public final Executor executor;
    public final Continuation<TResult, TContinuationResult> continuation;
    /**
     * Completion source typed for the continuation's result; this class only stores it.
     */
    public final com.google.android.gms.tasks.CancellableTaskCompletionSource<TContinuationResult> task;

    public ExecutorContinuation(final Executor executor, final Continuation<TResult, TContinuationResult> continuation, final com.google.android.gms.tasks.CancellableTaskCompletionSource<TContinuationResult> task) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override
    public final void cancel() {
        // This listener cannot be cancelled; any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // runs the continuation for the completed task on the given executor
        this.executor.execute(new ContinuationRunnable(this, task));
    }
}

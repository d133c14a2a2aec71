/*
 * Passes a completed Task to a continuation on a given executor and relays outcomes into a
 * cancellable completion source. The constructor chosen fixes mode and the kind of object kept in
 * target. dispatch posts a ContinuationRunnable built from this object and the task. The failure,
 * success and completion callbacks write into the shared delegate. The two modes differ only in
 * how dispatch builds its runnable.
 */
package app.core;

import java.util.concurrent.Executor;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public final class TaskContinuation<TResult, TContinuationResult> implements OnFailureListener, CompleteListener, OnSuccessListener<TContinuationResult>, ContinuationDispatcher<TResult> {
    /**
     * 0 when target holds a Continuation, 1 when it holds a SuccessContinuation; dispatch reads it
     * to pick the runnable constructor.
     */
    public final int mode;
    public final Executor executor;
    public final Object target;
    public final com.google.android.gms.tasks.CancellableTaskCompletionSource<TContinuationResult> delegate;

    public TaskContinuation(Executor executor, Continuation continuation, com.google.android.gms.tasks.CancellableTaskCompletionSource delegate) {
        this.mode = 0;
        this.executor = executor;
        this.target = continuation;
        this.delegate = delegate;
    }

    public TaskContinuation(Executor executor, SuccessContinuation successContinuation, com.google.android.gms.tasks.CancellableTaskCompletionSource delegate) {
        this.mode = 1;
        this.executor = executor;
        this.target = successContinuation;
        this.delegate = delegate;
    }

    @Override
    public final void onFailure(Exception value) {
        switch (this.mode) {
            case 0:
                this.delegate.setException(value);
                return;
            default:
                this.delegate.setException(value);
                return;
        }
    }

    @Override
    public final void onSuccess(Object value) {
        switch (this.mode) {
            case 0:
                // The cast is unchecked under erasure, so no type check happens at this point.
                this.delegate.setResult((TContinuationResult) value);
                return;
            default:
                this.delegate.setResult((TContinuationResult) value);
                return;
        }
    }

    @Override
    public final void onCanceled() {
        switch (this.mode) {
            case 0:
                // Cancellation is not supported in either mode; a call here throws instead of
                // touching delegate.
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void onComplete() {
        switch (this.mode) {
            case 0: {
                // Completion cancels delegate rather than setting a result.
                this.delegate.cancel();
                return;
            }
            default: {
                this.delegate.cancel();
                return;
            }
        }
    }

    @Override
    public final void dispatch(Task task) {
        switch (this.mode) {
            case 0:
                this.executor.execute(new ContinuationRunnable(this, task));
                return;

            // Mode 1 uses the three-argument runnable constructor with a null third argument,
            // while mode 0 uses the two-argument one.
            default:
                this.executor.execute(new ContinuationRunnable(this, task, null));
        }

    }

}

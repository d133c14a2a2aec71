/*
 * Runs the continuation attached to a completed play-services Task and routes its outcome. With an
 * ExecutorContinuation, the continuation's value or exception settles that owner's own task. With
 * a TaskContinuation, the continuation yields a further task, whose success, failure or
 * cancellation goes back to the TaskContinuation. The constructor used decides which of the two
 * continuation fields is set.
 */
package app.core;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Runs a continuation for a completed task and forwards its outcome: ExecutorContinuation's
 * continuation result goes to its task; TaskContinuation's continuation returns a task whose
 * outcome goes back to the TaskContinuation (mode 0: Continuation on the task, mode 1:
 * SuccessContinuation on its result).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ContinuationRunnable implements Runnable {
    // Runs listeners on the thread that completes the next task, with no extra hop.
    private static final Executor DIRECT = Runnable::run;

    private final ExecutorContinuation executorContinuation;
    private final TaskContinuation taskContinuation;
    private final Task task;

    public ContinuationRunnable(ExecutorContinuation continuation, Task task) {
        this.executorContinuation = continuation;
        this.taskContinuation = null;
        this.task = task;
    }

    public ContinuationRunnable(TaskContinuation continuation, Task task) {
        this.executorContinuation = null;
        this.taskContinuation = continuation;
        this.task = task;
    }

    public ContinuationRunnable(TaskContinuation continuation, Task task, Object unused) {
        this(continuation, task);
    }

    @Override
    public void run() {
        if (executorContinuation != null) {
            runContinuation(executorContinuation);
        } else {
            runTaskContinuation(taskContinuation);
        }
    }

    private void runContinuation(ExecutorContinuation owner) {
        // A cancelled source task cancels the dependent task without calling the continuation.
        if (task.isCanceled()) {
            owner.task.cancel();
            return;
        }
        Object result;
        try {
            result = owner.continuation.then(task);
        } catch (RuntimeExecutionException e) {
            owner.task.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            owner.task.setException(e);
            return;
        }
        owner.task.setResult(result);
    }

    private void runTaskContinuation(TaskContinuation owner) {
        Task next;
        try {
            if (owner.mode == 0) {
                next = (Task) ((Continuation) owner.target).then(task);
            } else {
                next = ((SuccessContinuation) owner.target).then(task.getResult());
            }
        } catch (RuntimeExecutionException e) {
            owner.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (CancellationException e) {
            owner.onComplete();
            return;
        } catch (Exception e) {
            owner.onFailure(e);
            return;
        }
        if (next == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The owner hears the next task's success and failure, and its cancellation arrives as
        // onComplete.
        next.addOnSuccessListener(DIRECT, owner);
        next.addOnFailureListener(DIRECT, owner);
        next.addOnCanceledListener(DIRECT, owner::onComplete);
    }
}

/*
 * Queues tasks under a lock and hands only the head task to the delegate. Each Task wrapper calls
 * scheduleNext when it finishes, which pulls the next queued task, so execute and Task.run
 * together keep the queue moving.
 */
package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one at a time, in submission order, on the delegate executor.
 */
public class SerialExecutor implements Executor {

    public final Executor delegateExecutor;
    public final ArrayDeque<Task> tasks;
    public volatile Runnable activeTask;
    public final Object lock;

    public SerialExecutor(Executor executor) {
        delegateExecutor = executor;
        tasks = new ArrayDeque<>();
        lock = new Object();
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            tasks.add(new Task(this, command));
            // A chain starts here only when no task is running; otherwise the running task's
            // completion reaches this one in turn.
            if (activeTask == null) {
                scheduleNext();
            }
        }
    }

    public void scheduleNext() {
        synchronized (lock) {
            activeTask = tasks.poll();
            if (activeTask != null) {
                delegateExecutor.execute(activeTask);
            }
        }
    }

    public static class Task implements Runnable {

        public final SerialExecutor outer;
        public final Runnable runnable;

        public Task(SerialExecutor outer, Runnable runnable) {
            this.outer = outer;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
                return;
            } finally {
                // This call sits in finally so that a task that throws still advances the queue
                // instead of stalling it.
                outer.scheduleNext();
            }
        }

    }

}

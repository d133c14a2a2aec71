/*
 * LiveData that recomputes a Callable's result when Room reports changes to the given tables, then
 * posts the result to observers. When it becomes active, it joins the registry and schedules the
 * refresh runnable on the main or disk executor, chosen by mainThreadOnly. On its first run, the
 * refresh adds the invalidation observer to the tracker. It then recomputes while the invalid flag
 * is set, and isComputing allows only one computation at a time. Table invalidations are moved to
 * the main thread, where they mark the data invalid and schedule another refresh only if observers
 * are active.
 */
package app.core;

import android.annotation.SuppressLint;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveQuery<T> extends LiveData<T> {

    public final DispatcherHost executors;
    public final LiveDataRegistry container;
    public final Runnable refreshRunnable;
    public final boolean mainThreadOnly;
    public final InvalidationTracker.Observer observer;
    public final Runnable invalidationRunnable;
    public final Callable<T> computeFunc;
    /**
     * Works as a compute lock: a refresh that cannot take it skips computing, and the refresh
     * already running picks up the pending invalidation through its outer loop.
     */
    public final AtomicBoolean isComputing = new AtomicBoolean(false);
    public final AtomicBoolean invalid = new AtomicBoolean(true);
    /**
     * Makes sure the tracker observer is added only once for this instance, on the first refresh.
     */
    public final AtomicBoolean registeredObserver = new AtomicBoolean(false);

    @SuppressLint("RestrictedApi")
    public LiveQuery(final DispatcherHost executors, LiveDataRegistry container, boolean mainThreadOnly,
                          final Callable<T> computeFunc, String[] tableNames) {
        this.refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (registeredObserver.compareAndSet(false, true)) {
                    final InvalidationTracker tracker = executors.tracker;
                    final InvalidationTracker.Observer observer = LiveQuery.this.observer;
                    Objects.requireNonNull(tracker);
                    tracker.addWeakObserver(observer);
                }

                boolean computed;

                // The outer loop repeats when an invalidation sets the flag after the inner loop
                // has cleared it but before the lock is released; otherwise that change would be
                // lost, because the refresh scheduled for it could not take the lock.
                do {
                    computed = false;
                    if (isComputing.compareAndSet(false, true)) {
                        // as long as it is invalid, keep computing.
                        T value = null;
                        try {
                            // invalid true means a recompute is pending. It starts true so the
                            // first refresh computes. Invalidations during a call repeat the loop,
                            // and only the last value is posted.
                            while (invalid.compareAndSet(true, false)) {
                                computed = true;
                                try {
                                    value = computeFunc.call();
                                } catch (Exception e) {
                                    // An exception from computeFunc is wrapped and rethrown; the
                                    // finally block still releases isComputing, so later refreshes
                                    // can compute.
                                    throw new RuntimeException(
                                            "Exception while computing database live data.", e);
                                }
                            }
                            if (computed) {
                                postValue(value);
                            }
                        } finally {
                            // release compute lock
                            isComputing.set(false);
                        }
                    }
                } while (computed && invalid.get());
                // computation can happen in parallel if the data gets invalidated while it is being
                // computed.
            }
        };

        this.invalidationRunnable = new Runnable() {
            @Override
            public void run() {
                // If no observers are active, the data stays marked invalid without a refresh, and
                // the refresh scheduled by the next onActive computes it.
                final boolean isActive = hasActiveObservers();
                // Only a change from false to true schedules work, so several invalidations before
                // the next refresh lead to a single recompute.
                if (invalid.compareAndSet(false, true)) {
                    if (isActive) {
                        (mainThreadOnly ? LiveQuery.this.executors.mainExecutor
                                        : LiveQuery.this.executors.diskExecutor)
                                .execute(refreshRunnable);
                    }
                }
            }
        };
        this.executors = executors;
        this.mainThreadOnly = mainThreadOnly;
        this.computeFunc = computeFunc;
        this.container = container;
        this.observer = new InvalidationTracker.Observer(tableNames) {
            @Override
            public void onInvalidated(Set<String> tables) {
                ArchTaskExecutor instance = ArchTaskExecutor.getInstance();
                Runnable runnable = LiveQuery.this.invalidationRunnable;
                // Runs the invalidation directly on the main thread; from any other thread it is
                // posted to the main thread.
                if (instance.isMainThread()) {
                    runnable.run();
                } else {
                    instance.postToMainThread(runnable);
                }
            }
        };
    }

    @Override
    public void onActive() {
        // A refresh is scheduled on every activation, but it computes only if the invalid flag is
        // set, so a reactivation with unchanged tables posts nothing new.
        container.observers.add(this);
        (mainThreadOnly ? executors.mainExecutor : executors.diskExecutor).execute(refreshRunnable);
    }

    @Override
    public void onInactive() {
        container.observers.remove(this);
    }
}

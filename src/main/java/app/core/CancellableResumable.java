package app.core;

/**
 * Resumable that can also be cancelled; cancellation handlers are given a Throwable.
 */
public interface CancellableResumable<T> extends Resumable<T> {
    void completeResume(Object token);

    void dispatchResume(CoroutineContextKey dispatcher, T value);

    void invokeOnCancellation(UnaryFunction<? super Throwable, UnitValue> handler);

    Object tryResume(T value, Object idempotent);

    Object tryResumeWithCancel(T value, Object idempotent, UnaryFunction<? super Throwable, UnitValue> onCancellation);
}

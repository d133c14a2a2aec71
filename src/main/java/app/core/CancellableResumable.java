/*
 * Continuation that can be resumed, resumed on a given dispatcher, or resumed conditionally. The
 * tryResume variants take an idempotence token, and one of them also takes a handler that runs on
 * cancellation.
 */
package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

public interface CancellableResumable<T> extends Continuation<T> {
    void completeResume(Object token);

    void dispatchResume(CoroutineDispatcher dispatcher, T value);

    void invokeOnCancellation(Function1<? super Throwable, Unit> handler);

    Object tryResume(T value, Object idempotent);

    Object tryResumeWithCancel(T value, Object idempotent, Function1<? super Throwable, Unit> onCancellation);
}

package app.core;

import kotlin.jvm.functions.Function1;

/**
 * A cancellation handler of a coroutine: a function of the cancellation cause, so it can be given
 * to kotlinx.coroutines' invokeOnCancellation.
 */
public abstract class CancellationHandler implements Function1 {
    public abstract void onCancel(Throwable cause);
}

/*
 * A coroutine that holds a suspending block without running it until the coroutine is started. The
 * constructor creates the block unintercepted, with this object as both its receiver and its
 * completion, and onStart then launches it cancellably.
 */
package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.intrinsics.CancellableKt;

public final class DeferredSubscription extends AbstractCoroutine<Unit> {

    public final Continuation<Unit> subscription;

    public DeferredSubscription(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        // Passing initParentJob true and active false makes the coroutine start in the new state,
        // so the block waits for a start and onStart.
        super(context, true, false);
        this.subscription = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);

    }

    @Override
    public void onStart() {
        CancellableKt.startCoroutineCancellable(this.subscription, this);
    }
}

package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that turns the usage-analytics opt-in on or off as the toggle asked: off at
 * once, on through the opt-in's confirmation dialog.
 */
public final class ToggleJob implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final boolean enabled;
    public final AnalyticsOptIn owner;

    public ToggleJob(boolean enabled, AnalyticsOptIn owner, Continuation<? super Unit> continuation) {
        this.enabled = enabled;
        this.owner = owner;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        owner.setEnabled(enabled);
        return Unit.INSTANCE;
    }
}

/*
 * Two-argument Kotlin lambda run when the opt-in toggle is clicked. It notifies the owner, resets
 * the owner's database helper, and then launches a ToggleJob that carries the flag captured at
 * construction.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ToggleClickHandler extends Lambda implements Function2 {
    public final AnalyticsOptIn owner;
    public final boolean enabled;

    public ToggleClickHandler(AnalyticsOptIn owner, boolean enabled) {
        super(2);
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public Object invoke(Object view, Object checked) {
        ((Boolean) checked).booleanValue();
        AnalyticsOptIn.notifyChanged(this.owner);
        this.owner.scope.databaseHelper.reset();
        CoroutineLauncher.launch(owner.scope, null, null, new ToggleJob(enabled, owner, null), 3, null);
        return Unit.INSTANCE;
    }
}

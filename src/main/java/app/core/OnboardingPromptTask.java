package app.core;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * Offers the onboarding card of one flag bit to the prompt registry, which keeps it while it is
 * pending.
 */
public final class OnboardingPromptTask extends Lambda<Unit> implements Function1<Long, Unit> {
    public final OnboardingManager manager;

    public OnboardingPromptTask(OnboardingManager manager) {
        super(1);
        this.manager = manager;
    }

    @Override
    public Unit invoke(Long flag) {
        manager.stateNotifier.updateSubscription(manager.typeForFlag(flag), manager);
        return Unit.INSTANCE;
    }
}

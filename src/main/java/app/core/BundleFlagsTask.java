package app.core;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * Makes the onboarding card of one flag bit pending again when the bundle includes that bit.
 */
public final class BundleFlagsTask extends Lambda<Unit> implements Function1<Long, Unit> {
    public final long bundleFlags;
    public final OnboardingManager manager;

    public BundleFlagsTask(long bundleFlags, OnboardingManager manager) {
        super(1);
        this.bundleFlags = bundleFlags;
        this.manager = manager;
    }

    @Override
    public Unit invoke(Long flag) {
        if ((bundleFlags & flag) != 0) {
            manager.setFlag(flag, false);
        }
        return Unit.INSTANCE;
    }
}

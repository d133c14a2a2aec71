package app.core;

/**
 * The activity a purchase page is shown in, and the feature manager that checks its purchases.
 */
public final class LifecycleTarget {
    public final BaseLauncherActivity activity;
    public final FeatureManager featureManager;

    public LifecycleTarget(BaseLauncherActivity activity, FeatureManager featureManager) {
        this.activity = activity;
        this.featureManager = featureManager;
    }
}

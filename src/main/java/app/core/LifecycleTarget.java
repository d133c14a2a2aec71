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

    // The page's purchase-date line, and whether FormatDateCoroutine has put a date in it.
    public android.widget.TextView textView;
    public boolean dateShown;

    public android.content.Context getContext() {
        return activity;
    }

    /** The offer part of the page: its countdown line (OfferCountdownJob). */
    public static final class Offer {
        public final android.widget.TextView timerView;

        public Offer(android.widget.TextView timerView) {
            this.timerView = timerView;
        }
    }
}

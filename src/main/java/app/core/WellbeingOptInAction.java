package app.core;

/**
 * Shared instance. Each click creates a new AnalyticsOptIn from the clicked card's config.
 */
public final class WellbeingOptInAction extends LambdaBase implements ClickCallback {
    public static final WellbeingOptInAction INSTANCE = new WellbeingOptInAction();

    public WellbeingOptInAction() {
        super(2);
    }

    @Override
    public Object invoke(Object card, Object view) {
        OnboardingCard typedEpoxyModelNeedsId = (OnboardingCard) card;
        // Enables the opt-in but leaves the wellbeing onboarding bit untouched.
        new AnalyticsOptIn(typedEpoxyModelNeedsId.config).setEnabled(true);
        return EmptyResult.INSTANCE;
    }
}

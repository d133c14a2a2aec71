package app.core;

/**
 * Uses the config captured at build time and ignores both callback arguments. It does not set the
 * notification onboarding flag.
 */
public final class NotificationAction extends LambdaBase implements ClickCallback {
    public final OnboardingCard.Config config;

    public NotificationAction(OnboardingCard.Config config) {
        super(2);
        this.config = config;
    }

    @Override
    public Object invoke(Object card, Object view) {
        config.context.notifications.enable();
        return EmptyResult.INSTANCE;
    }
}

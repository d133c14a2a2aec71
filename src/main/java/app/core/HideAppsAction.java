package app.core;

/**
 * Uses the config captured when the card was built and ignores both callback arguments.
 */
public final class HideAppsAction extends LambdaBase implements ClickCallback {
    public final OnboardingCard.Config config;

    public HideAppsAction(OnboardingCard.Config config) {
        super(2);
        this.config = config;
    }

    @Override
    public Object invoke(Object card, Object view) {
        config.context.hideApps.show();
        return EmptyResult.INSTANCE;
    }
}

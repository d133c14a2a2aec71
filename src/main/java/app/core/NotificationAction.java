package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Uses the config captured at build time and ignores both callback arguments. It does not set the
 * notification onboarding flag.
 */
public final class NotificationAction extends Lambda implements Function2 {
    public final ActionCard.CardActionHandler config;

    public NotificationAction(ActionCard.CardActionHandler config) {
        super(2);
        this.config = config;
    }

    @Override
    public Object invoke(Object card, Object view) {
        config.context.dotsController.enable();
        return Unit.INSTANCE;
    }
}

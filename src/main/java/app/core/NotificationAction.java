package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Uses the handler captured at build time and ignores both callback arguments. It does not set the
 * notification onboarding flag.
 */
public final class NotificationAction extends Lambda implements Function2 {
    public final ActionCard.CardActionHandler handler;

    public NotificationAction(ActionCard.CardActionHandler handler) {
        super(2);
        this.handler = handler;
    }

    @Override
    public Object invoke(Object card, Object view) {
        handler.context.dotsController.enable();
        return Unit.INSTANCE;
    }
}

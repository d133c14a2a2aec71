/*
 * Shared card click callback that casts its first argument to ActionCard and enables analytics
 * opt-in through a new AnalyticsOptIn built from that card's config context; the view argument is
 * ignored.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WellbeingOptInAction extends Lambda implements Function2 {
    public static final WellbeingOptInAction INSTANCE = new WellbeingOptInAction();

    public WellbeingOptInAction() {
        super(2);
    }

    @Override
    public Object invoke(Object card, Object view) {
        ActionCard actionCard = (ActionCard) card;
        new AnalyticsOptIn(actionCard.config.context).setEnabled(true);
        return Unit.INSTANCE;
    }
}

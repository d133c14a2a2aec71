/*
 * Card click callback that shows the hide-apps prompt from the handler passed at construction,
 * ignoring both the card and view arguments it receives.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class HideAppsAction extends Lambda implements Function2 {
    public final ActionCard.CardActionHandler config;

    public HideAppsAction(ActionCard.CardActionHandler config) {
        super(2);
        this.config = config;
    }

    @Override
    public Object invoke(Object card, Object view) {
        config.hideApps.show();
        return Unit.INSTANCE;
    }
}

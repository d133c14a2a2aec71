/*
 * Shared card click callback that casts its first argument to ActionCard and shows the weather
 * prompt held in that card's config; the view argument is ignored.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WeatherPromptAction extends Lambda implements Function2 {
    public static final WeatherPromptAction INSTANCE = new WeatherPromptAction();

    public WeatherPromptAction() {
        super(2);
    }

    @Override
    public Object invoke(Object card, Object view) {
        ActionCard actionCard = (ActionCard) card;
        actionCard.config.weatherPrompt.show();
        return Unit.INSTANCE;
    }
}

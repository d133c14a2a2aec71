/*
 * Shared card click callback that casts its first argument to ActionCard and shows the calendar
 * prompt held in that card's config; the view argument is ignored.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CalendarPromptAction extends Lambda implements Function2 {
    public static final CalendarPromptAction INSTANCE = new CalendarPromptAction();

    public CalendarPromptAction() {
        super(2);
    }

    @Override
    public Object invoke(Object card, Object view) {
        ActionCard actionCard = (ActionCard) card;
        actionCard.config.calendarPrompt.show();
        return Unit.INSTANCE;
    }
}

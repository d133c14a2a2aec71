package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Runs after the clock and the widget swapped places: brings the clock back into view.
 */
public final class SwapClockUpdateTask implements Function2<Object, Continuation<? super Unit>, Object> {
    public final AtAGlanceCard card;

    public SwapClockUpdateTask(AtAGlanceCard card, Continuation<? super Unit> continuation) {
        this.card = card;
    }

    @Override
    public Object invoke(Object scope, Continuation<? super Unit> continuation) {
        card.scrollToClockItem();
        return Unit.INSTANCE;
    }
}

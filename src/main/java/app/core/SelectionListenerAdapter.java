/*
 * Adapts a selection callback that receives any Collection to a listener that expects a List,
 * copying the selection into a new ArrayList on each call.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a sheet's selection to a listener that takes a list.
 */
public final class SelectionListenerAdapter implements Function1<Collection<?>, Unit> {
    public final Function1<? super List<?>, ?> listener;

    public SelectionListenerAdapter(Function1<? super List<?>, ?> listener) {
        this.listener = listener;
    }

    @Override
    public Unit invoke(Collection<?> selection) {
        // The listener gets its own list, a snapshot of the selection at this moment.
        listener.invoke(new ArrayList<>(selection));
        return Unit.INSTANCE;
    }
}

package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineDispatcher;

public final class InstanceCastFunction extends Lambda implements Function1 {

    public static final InstanceCastFunction INSTANCE;

    static {
        INSTANCE = new InstanceCastFunction();
    }

    public InstanceCastFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        CoroutineContext.Element source = (CoroutineContext.Element) o;
        // Input must be a SourceItem.Source; any source that is not a CoroutineContextKey yields
        // null.
        return source instanceof CoroutineDispatcher ? (CoroutineDispatcher) source : null;
    }

}

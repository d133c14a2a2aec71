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
    public Object invoke(Object value) {
        CoroutineContext.Element element = (CoroutineContext.Element) value;
        // Input must be a coroutine context element; any element that is not a CoroutineDispatcher
        // yields null.
        return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : null;
    }

}

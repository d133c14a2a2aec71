package app.core;

import kotlin.jvm.functions.Function1;

public final class InstanceCastFunction extends LambdaBase implements Function1 {

    public static final InstanceCastFunction INSTANCE;

    static {
        INSTANCE = new InstanceCastFunction();
    }

    public InstanceCastFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        SourceItem.Source source = (SourceItem.Source) o;
        // Input must be a SourceItem.Source; any source that is not a CoroutineContextKey yields
        // null.
        return source instanceof CoroutineContextKey ? (CoroutineContextKey) source : null;
    }

}

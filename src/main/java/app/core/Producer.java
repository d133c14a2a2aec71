package app.core;

import kotlin.jvm.functions.Function0;

public interface Producer<R> extends Function0<R> {
    /**
     * The callbacks in this package return Unit.INSTANCE from get.
     */
    R get();

    /** Called as a Kotlin function, it answers what get answers. */
    @Override
    default R invoke() {
        return get();
    }
}

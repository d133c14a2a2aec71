/*
 * Supplies a new AtomicBoolean each time get() is called, through one shared INSTANCE, for use as
 * a lazy initializer.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.Lambda;

public final class AtomicBooleanFactory extends Lambda
        implements Producer {
    public static final AtomicBooleanFactory INSTANCE = new AtomicBooleanFactory();

    public AtomicBooleanFactory() {
        super(0);
    }

    @Override
    public Object get() {
        return new AtomicBoolean();
    }
}

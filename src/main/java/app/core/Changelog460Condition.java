package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Whether the changelog card of version 460 applies; it applies on every device.
 */
public final class Changelog460Condition extends Lambda<Boolean> implements Function1<AppDependencies, Boolean> {
    public static final Changelog460Condition INSTANCE = new Changelog460Condition();

    private Changelog460Condition() {
        super(1);
    }

    @Override
    public Boolean invoke(AppDependencies dependencies) {
        return Boolean.TRUE;
    }
}

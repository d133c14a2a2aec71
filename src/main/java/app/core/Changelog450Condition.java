package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Whether the changelog card of version 450 applies; it applies on every device.
 */
public final class Changelog450Condition extends Lambda<Boolean> implements Function1<AppDependencies, Boolean> {
    public static final Changelog450Condition INSTANCE = new Changelog450Condition();

    private Changelog450Condition() {
        super(1);
    }

    @Override
    public Boolean invoke(AppDependencies dependencies) {
        return Boolean.TRUE;
    }
}

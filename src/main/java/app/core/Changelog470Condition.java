package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Whether the changelog card of version 470 applies; it applies on every device.
 */
public final class Changelog470Condition extends Lambda<Boolean> implements Function1<AppDependencies, Boolean> {
    public static final Changelog470Condition INSTANCE = new Changelog470Condition();

    private Changelog470Condition() {
        super(1);
    }

    @Override
    public Boolean invoke(AppDependencies dependencies) {
        return Boolean.TRUE;
    }
}

package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Whether the changelog card of version 450 applies: the last changelog seen is older.
 */
public final class Changelog450Condition extends Lambda<Boolean> implements Function1<AppDependencies, Boolean> {
    public static final Changelog450Condition INSTANCE = new Changelog450Condition();

    private Changelog450Condition() {
        super(1);
    }

    @Override
    public Boolean invoke(AppDependencies dependencies) {
        return dependencies.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 475) < 450;
    }
}

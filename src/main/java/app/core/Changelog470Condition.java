package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Whether the changelog card of version 470 applies: the last changelog seen is older.
 */
public final class Changelog470Condition extends Lambda<Boolean> implements Function1<AppDependencies, Boolean> {
    public static final Changelog470Condition INSTANCE = new Changelog470Condition();

    private Changelog470Condition() {
        super(1);
    }

    @Override
    public Boolean invoke(AppDependencies dependencies) {
        return dependencies.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 475) < 470;
    }
}

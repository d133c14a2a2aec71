package app.core;

import android.content.Context;

import org.koin.core.context.GlobalContext;
import kotlin.jvm.internal.Reflection;

/**
 * Reloads the app icons in the background once a tile finds that the icon it shows is out of
 * date.
 */
public final class IconRefresher {
    public static final IconRefresher INSTANCE = new IconRefresher();

    private IconRefresher() {
    }

    public void refresh(Context context) {
        AppDependencies app = (AppDependencies) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(AppDependencies.class), null, null);
        new IconReloader(app, IconReloader.Scope.ALL_ICONS, true);
    }
}

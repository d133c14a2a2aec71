package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

/**
 * TreeItem's favoritesLazy field holds this producer. Each get looks up the FavoritesLayout in the root
 * scope.
 */
public final class HostProvider extends Lambda implements Function0 {
    private final KoinComponent scopeOwner;

    public HostProvider(KoinComponent scopeOwner, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object invoke() {
        return scopeOwner.getKoin().getScopeRegistry().getRootScope().get(
                Reflection.getOrCreateKotlinClass(FavoritesLayout.class), null, null);
    }
}

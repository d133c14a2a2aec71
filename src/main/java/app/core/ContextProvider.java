package app.core;

import android.content.Context;

/**
 * TreeItem's contextLazy field holds this producer. Each get looks up the Android Context in the
 * root scope.
 */
public final class ContextProvider extends LambdaBase implements Producer {
    private final ScopeOwner scopeOwner;

    public ContextProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder, Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope().get(
                QualifierFactory.qualifier(Context.class), null, null);
    }
}

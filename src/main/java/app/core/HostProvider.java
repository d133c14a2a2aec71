package app.core;

/**
 * TreeItem's host field holds this producer. Each get looks up the FavoritesLayout in the root
 * scope.
 */
public final class HostProvider extends LambdaBase implements Producer {
    private final ScopeOwner scopeOwner;

    public HostProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder, Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope().get(
                QualifierFactory.qualifier(FavoritesLayout.class), null, null);
    }
}

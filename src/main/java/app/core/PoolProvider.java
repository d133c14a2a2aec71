package app.core;

/**
 * TreeItem's pool field holds this producer. Each get looks up the AppRegistry in the root scope.
 */
public final class PoolProvider extends LambdaBase implements Producer {
    private final ScopeOwner scopeOwner;

    public PoolProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder, Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope().get(
                QualifierFactory.qualifier(AppRegistry.class), null, null);
    }
}

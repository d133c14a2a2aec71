package app.core;

/**
 * TreeItem's manager field holds this producer. Each get looks up the ItemManager in the Koin root
 * scope.
 */
public final class ManagerProvider extends LambdaBase
        implements Producer {
    private final ScopeOwner scopeOwner;

    public ManagerProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder, Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope().get(
                QualifierFactory.qualifier(ItemManager.class), null, null);
    }
}

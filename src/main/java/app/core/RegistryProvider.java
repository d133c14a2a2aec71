package app.core;

/**
 * TreeItem's registry field holds this producer. Each get looks up the ItemRegistry in the root
 * scope.
 */
public final class RegistryProvider extends LambdaBase implements Producer {
    private final ScopeOwner scopeOwner;

    public RegistryProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder, Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope().get(
                QualifierFactory.qualifier(ItemRegistry.class), null, null);
    }
}

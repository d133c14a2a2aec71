package app.core;

/**
 * TreeItem's scheduler field holds this producer. Each get looks up the ItemInfoCache in the Koin
 * root scope.
 */
public final class SchedulerProvider extends LambdaBase implements Producer {
    private final ScopeOwner scopeOwner;

    public SchedulerProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder, Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope().get(
                QualifierFactory.qualifier(ItemInfoCache.class), null, null);
    }
}

package app.core;

/**
 * TreeItem's factory field holds this producer. Each get looks up the NotificationDotsController
 * in the Koin root scope.
 */
public final class FactoryProvider extends LambdaBase
        implements Producer {
    private final ScopeOwner scopeOwner;

    public FactoryProvider(ScopeOwner scopeOwner, ScopeHolder scopeHolder,
                           Producer producer) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object get() {
        return scopeOwner.getKoin().scopeRegistry.rootScope()
                .get(QualifierFactory.qualifier(NotificationDotsController.class),
                        null, null);
    }
}

/*
 * Produces the NotificationDotsController for TreeItem's factory field, which updateChildren uses
 * to wrap matching group children. Each invoke resolves it from the root scope of the stored
 * component's Koin instance.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class FactoryProvider extends Lambda
        implements Function0 {
    private final KoinComponent scopeOwner;

    public FactoryProvider(KoinComponent scopeOwner, Qualifier qualifier,
                           Function0 parameters) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object invoke() {
        // Resolved with no qualifier and no parameters.
        return scopeOwner.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(NotificationDotsController.class),
                        null, null);
    }
}

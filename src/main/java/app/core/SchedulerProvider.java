/*
 * Produces the ItemInfoCache for TreeItem's scheduler field. updateScheduler clears it and then
 * points it at the managed item. Each invoke resolves it, unqualified, from the stored component's
 * Koin root scope.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class SchedulerProvider extends Lambda implements Function0 {
    private final KoinComponent scopeOwner;

    public SchedulerProvider(KoinComponent scopeOwner, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object invoke() {
        return scopeOwner.getKoin().getScopeRegistry().getRootScope().get(
                Reflection.getOrCreateKotlinClass(ItemInfoCache.class), null, null);
    }
}

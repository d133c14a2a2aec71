/*
 * A shared, stateless two-argument factory lambda that builds a ProviderPair from a Koin scope by
 * resolving a ConfigHolder and an ActivityDispatcher; the second argument is ignored.
 */
package app.core;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.scope.Scope;

public final class ProviderPairFactory extends Lambda implements Function2 {

    public static final ProviderPairFactory INSTANCE = new ProviderPairFactory();

    public ProviderPairFactory() {
        // Arity 2 tells the Kotlin lambda base class that invoke takes two arguments.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        // Both lookups pass no qualifier and no parameters, so each resolves the scope's
        // unqualified definition for its type.
        return new ProviderPair((ConfigHolder) scope.get(Reflection.getOrCreateKotlinClass(ConfigHolder.class),
                null, null),
                (ActivityDispatcher) scope.get(Reflection.getOrCreateKotlinClass(ActivityDispatcher.class),
                        null, null));
    }
}

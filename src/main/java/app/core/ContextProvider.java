/*
 * Produces the Android Context for TreeItem's contextLazy field, looked up in the root scope of
 * the Koin instance reached through the stored component.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ContextProvider extends Lambda implements Function0 {
    private final KoinComponent scopeOwner;

    public ContextProvider(KoinComponent scopeOwner, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scopeOwner = scopeOwner;
    }

    @Override
    public final Object invoke() {
        // No qualifier and no parameters are passed, so the unqualified Context definition is the
        // one resolved.
        return scopeOwner.getKoin().getScopeRegistry().getRootScope().get(
                Reflection.getOrCreateKotlinClass(Context.class), null, null);
    }
}

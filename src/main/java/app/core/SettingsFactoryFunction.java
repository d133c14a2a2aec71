/*
 * Two-argument factory that looks up the app context holder in the DI scope and returns the
 * instance it holds. The lookup passes no qualifier and no parameters, so only the holder's class
 * selects it.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

public final class SettingsFactoryFunction extends Lambda implements Function2 {

    public static final SettingsFactoryFunction INSTANCE = new SettingsFactoryFunction();

    public SettingsFactoryFunction() {
        super(2);
    }

    @Override
    public Object invoke(Object scopeArgument, Object paramsArgument) {
        DiScope scope = (DiScope) scopeArgument;
        ScopeParameters params = (ScopeParameters) paramsArgument;
        return ((ScrollbarHost.AppContextHolder) scope.get(Reflection.getOrCreateKotlinClass(ScrollbarHost.AppContextHolder.class), null, null)).instance;
    }
}

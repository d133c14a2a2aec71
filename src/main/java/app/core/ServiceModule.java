/*
 * Builds a holder of eight app services, each resolved from the Koin root scope when the object is
 * created. It then registers itself in that scope, so later Koin lookups of ServiceModule return
 * this object. Koin must already be started before construction, and every one of the eight types
 * needs a definition there. Otherwise GlobalContext.get() or rootScope.get() throws, and no
 * registration happens.
 */
package app.core;

import dralalio.launcher.savesystem.Database;
import dralalio.launcher.widget.WidgetManager;

import java.util.Collections;

import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.BeanDefinitionKt;
import org.koin.core.definition.Kind;
import org.koin.core.error.DefinitionOverrideException;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public class ServiceModule extends ServiceRegistrar {
    public final AppsDispatcher appLoader;
    public final Database roomDatabase;
    public final UsageSurveyManager usageSurveyManager;
    public final Repository nativeRepository;
    public final ShortcutRepository shortcutRepository;
    public final WeatherSettings weatherSettings;
    public final Tracker tracker;
    public final WidgetManager widgetManager;

    public ServiceModule() throws DefinitionOverrideException {
        // Later fields fetch the root scope again through the same call chain, which reaches the
        // same scope.
        Scope rootScope = GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope();
        this.nativeRepository = (Repository) rootScope.get(Reflection.getOrCreateKotlinClass(Repository.class), null, null);
        this.weatherSettings = (WeatherSettings) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(WeatherSettings.class), null, null);
        this.usageSurveyManager = (UsageSurveyManager) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UsageSurveyManager.class), null, null);
        this.appLoader = (AppsDispatcher) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AppsDispatcher.class), null, null);
        this.tracker = (Tracker) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Tracker.class), null, null);
        this.roomDatabase = (Database) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Database.class), null, null);
        this.shortcutRepository = (ShortcutRepository) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ShortcutRepository.class), null, null);
        // The lookups run in the order written, and a failing one leaves the rest unresolved.
        this.widgetManager = (WidgetManager) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(WidgetManager.class), null, null);
        // Registers this module in the root scope. With allowOverride false, saveMapping throws
        // DefinitionOverrideException when a definition of this type exists: a second
        // construction throws here after its dependencies have already been resolved, so only
        // the first instance is ever registered and served.
        Koin container = GlobalContext.INSTANCE.get();
        Scope registryScope = container.getScopeRegistry().getRootScope();
        KClass selfType = Reflection.getOrCreateKotlinClass(ServiceModule.class);
        // the registered definition always yields this module instance
        Function2 factory = (scope, parameters) -> this;
        // The definition is scoped to the root scope's qualifier, with no name qualifier and no
        // extra bound types.
        BeanDefinition newDefinition = new BeanDefinition(registryScope.getScopeQualifier(), selfType, null, factory, Kind.Scoped, Collections.emptyList());
        container.getInstanceRegistry().saveMapping(false,
                BeanDefinitionKt.indexKey(selfType, null, registryScope.getScopeQualifier()),
                new SingleInstanceFactory(newDefinition), true);
    }
}

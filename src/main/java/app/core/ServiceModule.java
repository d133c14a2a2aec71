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
import kotlin.reflect.KClass;

public class ServiceModule extends ServiceRegistrar {
    public final AppsDispatcher analytics3;
    public final Database database2;
    public final UsageSurveyManager networkClient;
    public final Repository repository2;
    public final ShortcutRepository shortcutRepository;
    public final WeatherSettings settingsStore;
    public final Tracker tracker;
    public final WidgetManager widgetManager;

    public ServiceModule() throws DefinitionOverrideException {
        // Every dependency is resolved before the self-registration below, so a failed lookup
        // leaves nothing registered.
        Scope scopeRegistry = GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope();
        this.repository2 = (Repository) scopeRegistry.get(QualifierFactory.qualifierOf(Repository.class), null, null);
        this.settingsStore = (WeatherSettings) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(WeatherSettings.class), null, null);
        this.networkClient = (UsageSurveyManager) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(UsageSurveyManager.class), null, null);
        this.analytics3 = (AppsDispatcher) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(AppsDispatcher.class), null, null);
        this.tracker = (Tracker) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(Tracker.class), null, null);
        this.database2 = (Database) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(Database.class), null, null);
        this.shortcutRepository = (ShortcutRepository) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(ShortcutRepository.class), null, null);
        this.widgetManager = (WidgetManager) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(QualifierFactory.qualifierOf(WidgetManager.class), null, null);
        // Registers this module in the root scope. With allowOverride false, saveMapping throws
        // DefinitionOverrideException when a definition of this type exists: a second
        // construction throws here after its dependencies have already been resolved, so only
        // the first instance is ever registered and served.
        Koin container = GlobalContext.INSTANCE.get();
        Scope scopeRegistry2 = container.getScopeRegistry().getRootScope();
        KClass qualifier = QualifierFactory.qualifierOf(ServiceModule.class);
        // the registered definition always yields this module instance
        Function2 factory = (scope, parameters) -> this;
        BeanDefinition newDefinition = new BeanDefinition(scopeRegistry2.getScopeQualifier(), qualifier, null, factory, Kind.Scoped, Collections.emptyList());
        container.getInstanceRegistry().saveMapping(false,
                BeanDefinitionKt.indexKey(qualifier, null, scopeRegistry2.getScopeQualifier()),
                new SingleInstanceFactory(newDefinition), true);
    }
}

package app.core;

import dralalio.launcher.widget.WidgetManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.koin.core.error.DefinitionOverrideException;
import kotlin.jvm.functions.Function2;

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
        ScopeRegistry scopeRegistry = ScopeOwner.holder.get().koin.getScopeRegistry();
        this.repository2 = (Repository) scopeRegistry.resolve(QualifierFactory.qualifierOf(Repository.class), null, null);
        this.settingsStore = (WeatherSettings) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(WeatherSettings.class), null, null);
        this.networkClient = (UsageSurveyManager) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(UsageSurveyManager.class), null, null);
        this.analytics3 = (AppsDispatcher) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(AppsDispatcher.class), null, null);
        this.tracker = (Tracker) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(Tracker.class), null, null);
        this.database2 = (Database) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(Database.class), null, null);
        this.shortcutRepository = (ShortcutRepository) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(ShortcutRepository.class), null, null);
        this.widgetManager = (WidgetManager) ScopeOwner.holder.get().koin.getScopeRegistry().resolve(QualifierFactory.qualifierOf(WidgetManager.class), null, null);
        AppContainer container = ScopeOwner.holder.get();
        EmptyList list = EmptyList.INSTANCE;
        List list2 = Collections.singletonList(QualifierFactory.qualifierOf(ServiceModule.class));
        ScopeRegistry scopeRegistry2 = container.koin.getScopeRegistry();
        // The scope qualifiers hold only this module's own type qualifier, because the appended
        // list is empty.
        List scopesQualifiers = ListUtils.concat(list2, list);
        // Holding the registry lock makes the lookup and the registration one step, so two
        // constructors running at once cannot both pass the check.
        synchronized (scopeRegistry2) {
            InstanceRegistry instanceRegistry = scopeRegistry2.instanceRegistry;
            TypeQualifier qualifier = QualifierFactory.qualifierOf(ServiceModule.class);
            // look for an existing definition of this type; a second one is rejected
            Object definition = null;
            Iterator it = instanceRegistry.entries.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (((BeanDefinition) next).matches(qualifier, null, instanceRegistry)) {
                    definition = next;
                    break;
                }
            }
            // A second construction throws here after its dependencies have already been resolved.
            // Only the first instance is ever registered and served.
            if (definition != null) {
                throw new DefinitionOverrideException("Trying to override existing definition '" + definition + "' with new definition typed '" + qualifier + "'");
            }
            // the registered definition always yields this module instance
            Function2 factory = (scope, parameters) -> this;
            Options options = new Options(false, false);
            BeanDefinition newDefinition = new BeanDefinition(instanceRegistry, qualifier, null, factory, 1, scopesQualifiers, options, null, null, 384);
            instanceRegistry.register(newDefinition, false);
            scopeRegistry2.definitions.save(newDefinition, true);
        }
    }
}

package app.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.koin.core.error.DefinitionOverrideException;

/**
 * Resolves its collaborators from the root scope, then registers itself there so later lookups of
 * ServiceRegistrar return this instance.
 */
public class ServiceRegistrar
  extends AppDependencies
{
  public NotificationDotsController sessionManager;
  public final FeatureManager billingInfo;
  public final OnboardingManager preferences;
  public final DataRepository repository;
  public final TileStyleHolder theme;
  public final WidgetRepository navigator;
  public final AppRegistry analytics;
  public final WallpaperTheme logger;
  public final LauncherUpdateChecker clock;
  
  public ServiceRegistrar()
    throws DefinitionOverrideException
  {
    Scope rootScope = ScopeOwner.Companion.getKoin().koinContext.getRootScope();
    TypeKey sessionManagerType = QualifierFactory.typeOf(NotificationDotsController.class);
    Object existing = null;
    sessionManager = (NotificationDotsController)rootScope.get(sessionManagerType, null, null);
    billingInfo = (FeatureManager)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(FeatureManager.class), null, null);
    preferences = (OnboardingManager)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(OnboardingManager.class), null, null);
    repository = (DataRepository)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(DataRepository.class), null, null);
    theme = (TileStyleHolder)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(TileStyleHolder.class), null, null);
    navigator = (WidgetRepository)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(WidgetRepository.class), null, null);
    analytics = (AppRegistry)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(AppRegistry.class), null, null);
    logger = (WallpaperTheme)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(WallpaperTheme.class), null, null);
    clock = (LauncherUpdateChecker)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(LauncherUpdateChecker.class), null, null);
    ActivityTracker activityTracker = (ActivityTracker)ScopeOwner.Companion.getKoin().koinContext
      .getRootScope()
      .get(QualifierFactory.typeOf(ActivityTracker.class), null, null);
    
    // Register this instance as a single definition in the root scope
    DependencyContainer container = ScopeOwner.Companion.getKoin();
    EmptyList emptyList = EmptyList.INSTANCE;
    List types = Collections.singletonList(QualifierFactory.typeOf(ServiceRegistrar.class));
    Scope scope = container.koinContext.getRootScope();
    // The added list is empty, so the secondary types hold only ServiceRegistrar itself.
    List secondaryTypes = CollectionUtils.plusAll(types, emptyList);
    // Lookup and save run under one lock on the scope, so two concurrent constructions cannot both
    // register.
    synchronized (scope)
    {
      InstanceStore store = scope.instanceStore;
      TypeKey selfType = QualifierFactory.typeOf(ServiceRegistrar.class);
      Iterator iterator = store.definitions.iterator();
      while (iterator.hasNext())
      {
        Object candidate = iterator.next();
        // Matches on type with no qualifier, so any unqualified ServiceRegistrar definition counts
        // as existing.
        if (((Definition)candidate).matches(selfType, null, store))
        {
          existing = candidate;
          break;
        }
      }
      Definition found = (Definition)existing;
      // A second construction fails here, after all the services above have already been resolved.
      if (found != null) {
        throw new DefinitionOverrideException("Trying to override existing definition '" + found
          + "' with new definition typed '" + selfType + "'");
      }
      // Every resolution of the definition returns this same instance rather than building a new
      // one.
      SelfProvider provider = new SelfProvider(this);
      DefinitionOptions options = new DefinitionOptions(false, false);
      Definition definition;
      definition = new Definition<>(store, selfType, null, provider, 1, secondaryTypes, options, null, null, 384);
      store.save(definition, false);
      scope.definitionRegistry.register(definition, true);
    }
  }
  
  // Supplies the captured instance whenever the definition is resolved
  public static final class SelfProvider
    extends LambdaBase
    implements BinaryFunction
  {
    public final Object instance;
    
    /**
     * The 2 matches invoke's two arguments, and invoke ignores both.
     */
    public SelfProvider(Object paramObject)
    {
      super(2);
      instance = paramObject;
    }
    
    @Override
    public Object invoke(Object paramScope, Object paramParameters)
    {
      return instance;
    }
  }
}

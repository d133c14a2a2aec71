/*
 * Resolves app-wide services from the Koin root scope during construction and keeps them in
 * fields. It then registers this instance in that same root scope, so later lookups of
 * ServiceRegistrar return this object. Each service is looked up by its Kotlin class, with no
 * qualifier and no parameters, in field order, before the registration step. SelfProvider acts as
 * the definition's factory: it ignores the scope and parameters and hands back the captured
 * instance.
 */
package app.core;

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
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public class ServiceRegistrar
  extends AppDependencies
{
  public NotificationDotsController dotsController;
  public final FeatureManager billingInfo;
  public final OnboardingManager onboardingManager;
  public final DataRepository repository;
  public final TileStyleHolder tileStyle;
  public final WidgetRepository widgetRepository;
  public final AppRegistry appRegistry;
  public final WallpaperTheme wallpaperTheme;
  public final LauncherUpdateChecker updateChecker;
  
  public ServiceRegistrar()
    throws DefinitionOverrideException
  {
    // The global Koin container must already be started before construction, because every lookup
    // and the registration below go through it.
    Scope rootScope = GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope();
    KClass dotsControllerType = Reflection.getOrCreateKotlinClass(NotificationDotsController.class);
    // Passing a null qualifier and null parameters resolves the unqualified definition for the
    // class. If no such definition exists, Koin raises an error and construction stops before any
    // later field is set.
    dotsController = (NotificationDotsController)rootScope.get(dotsControllerType, null, null);
    billingInfo = (FeatureManager)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(FeatureManager.class), null, null);
    onboardingManager = (OnboardingManager)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(OnboardingManager.class), null, null);
    repository = (DataRepository)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(DataRepository.class), null, null);
    tileStyle = (TileStyleHolder)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(TileStyleHolder.class), null, null);
    widgetRepository = (WidgetRepository)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(WidgetRepository.class), null, null);
    appRegistry = (AppRegistry)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(AppRegistry.class), null, null);
    wallpaperTheme = (WallpaperTheme)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(WallpaperTheme.class), null, null);
    updateChecker = (LauncherUpdateChecker)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(LauncherUpdateChecker.class), null, null);
    ActivityTracker activityTracker = (ActivityTracker)GlobalContext.INSTANCE.get().getScopeRegistry()
      .getRootScope()
      .get(Reflection.getOrCreateKotlinClass(ActivityTracker.class), null, null);
    
    // Register this instance as a single definition in the root scope. With allowOverride
    // false, saveMapping throws DefinitionOverrideException when an unqualified
    // ServiceRegistrar definition exists: a second construction fails here, after all the
    // services above have already been resolved.
    Koin container = GlobalContext.INSTANCE.get();
    Scope scope = container.getScopeRegistry().getRootScope();
    KClass selfType = Reflection.getOrCreateKotlinClass(ServiceRegistrar.class);
    SelfProvider provider = new SelfProvider(this);
    // The definition uses the root scope's qualifier, no extra qualifier, Kind.Scoped and an empty
    // list of secondary types, so only lookups by ServiceRegistrar itself match it, not lookups by
    // AppDependencies.
    BeanDefinition definition = new BeanDefinition<>(scope.getScopeQualifier(), selfType, null, provider, Kind.Scoped, Collections.emptyList());
    // The index key is built from the same class, null qualifier and scope qualifier as the
    // definition. SingleInstanceFactory then keeps what the provider returns, which is this
    // instance.
    container.getInstanceRegistry().saveMapping(false,
      BeanDefinitionKt.indexKey(selfType, null, scope.getScopeQualifier()),
      new SingleInstanceFactory(definition), true);
  }
  
  // Supplies the captured instance whenever the definition is resolved
  public static final class SelfProvider
    extends Lambda
    implements Function2
  {
    public final Object instance;
    
    public SelfProvider(Object value)
    {
      super(2);
      instance = value;
    }
    
    @Override
    public Object invoke(Object scope, Object parameters)
    {
      // The scope and parameters are ignored, so parameters passed to a lookup do not change the
      // result.
      return instance;
    }
  }
}

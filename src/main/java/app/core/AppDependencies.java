/*
 * Gathers the app's shared services by resolving each one from Koin's root scope in the
 * constructor, then declares the new instance itself in that scope so other definitions can ask
 * for it. The item executor alone waits behind a Lazy until getItemExecutor is first called. The
 * object also serves as a coroutine scope backed by its own SupervisorJob. Its run() tears things
 * down in a fixed order: registered callbacks first, then the scope's cancellation, then closing
 * the database. Koin must already be started, with a definition for every resolved type, before
 * construction.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.savesystem.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.BeanDefinitionKt;
import org.koin.core.definition.Kind;
import org.koin.core.error.DefinitionOverrideException;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.scope.Scope;
import kotlin.Lazy;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

/**
 * Holds the injected services and registers itself in Koin's root scope.
 */
public class AppDependencies implements KoinComponent, CoroutineScope, Callback {

    /**
     * Supplies the context returned by getCoroutineContext, so cancelling this object cancels the
     * SupervisorJob created here; with a supervisor, one failed child does not cancel its
     * siblings.
     */
    public final CoroutineScope jobScope;
    /**
     * Callbacks that run() invokes in insertion order before cancelling the scope; this class
     * never adds to the list itself.
     */
    public final List<Callback> closeables = new ArrayList<>();

    public final Context context;
    public final Database database;
    public final SharedPreferences preferences;
    public final AnalyticsService analyticsService;
    public final ClientRegistry clientRegistry;
    /**
     * Resolved by the same type, with no qualifier, as subscriptionTracker, so both fields get
     * whatever Koin's SubscriptionTracker definition yields.
     */
    public final SubscriptionTracker eventBus;
    public final ShellStatusController networkMonitor;
    public final PermissionRequester workScheduler;
    public final SubscriptionTracker subscriptionTracker;
    public final DialogManager dialogManager;
    public final Navigator navigator;
    public final Analytics analytics;
    public final FavoritesLayout favoritesLayout;
    public final NotificationRepository userProfiles;
    public final IconShapeManager iconShapeManager;
    /**
     * Holds the deferred ItemExecutor lookup; read it only through getItemExecutor, which casts
     * the value.
     */
    public final Lazy lazyItemExecutor;
    public final LicenseChecker licenseChecker;

    /**
     * Each lookup is by class, with no qualifier and no parameters, in the root scope, and Koin
     * throws if a definition is missing; registration comes last, so a failed lookup leaves
     * nothing registered.
     */
    public AppDependencies() throws DefinitionOverrideException {
        // Own job, so that run() can cancel everything launched in this scope
        jobScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null));
        context = (Context) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
        database = (Database) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Database.class), null, null);
        preferences = (SharedPreferences) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null);
        analyticsService = (AnalyticsService) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(AnalyticsService.class), null, null);
        clientRegistry = (ClientRegistry) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ClientRegistry.class), null, null);
        eventBus = (SubscriptionTracker) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(SubscriptionTracker.class), null, null);
        networkMonitor = (ShellStatusController) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ShellStatusController.class), null, null);
        workScheduler = (PermissionRequester) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(PermissionRequester.class), null, null);
        subscriptionTracker = (SubscriptionTracker) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(SubscriptionTracker.class), null, null);
        dialogManager = (DialogManager) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(DialogManager.class), null, null);
        navigator = (Navigator) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Navigator.class), null, null);
        analytics = (Analytics) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null);
        favoritesLayout = (FavoritesLayout) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(FavoritesLayout.class), null, null);
        userProfiles = (NotificationRepository) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(NotificationRepository.class), null, null);
        iconShapeManager = (IconShapeManager) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(IconShapeManager.class), null, null);
        // The home tiles' icons take the size the icon settings chose.
        favoritesLayout.iconSize = iconShapeManager.getIconSize();
        // The item executor alone is resolved lazily, on the first getItemExecutor
        // call rather than during construction: its definition takes this object, which Koin
        // only holds once the constructor has registered it.
        lazyItemExecutor = CoroutineLauncher.lazy(3, () -> getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ItemExecutor.class), null, null));
        licenseChecker = (LicenseChecker) KoinComponent.DefaultImpls.getKoin(this).getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(LicenseChecker.class), null, null);

        // Declare this instance as a single definition in the root scope. With allowOverride
        // false, saveMapping throws DefinitionOverrideException if a definition binding
        // AppDependencies already exists, so only one instance can be registered.
        Koin koin = KoinComponent.DefaultImpls.getKoin(this);
        Scope rootScope = koin.getScopeRegistry().getRootScope();
        KClass type = Reflection.getOrCreateKotlinClass(AppDependencies.class);
        // The definition's factory ignores the scope and parameters and hands back this
        // already-built object; Kind.Scoped with no secondary types binds it only under
        // AppDependencies.
        BeanDefinition definition = new BeanDefinition(rootScope.getScopeQualifier(), type, null,
                (scope, parameters) -> this, Kind.Scoped, Collections.emptyList());
        // The index key combines the class, a null qualifier and the root scope qualifier, the
        // same key a later get of AppDependencies in the root scope looks up.
        koin.getInstanceRegistry().saveMapping(false,
                BeanDefinitionKt.indexKey(type, null, rootScope.getScopeQualifier()),
                new SingleInstanceFactory(definition), true);
    }

    /**
     * Delegates to jobScope, so coroutines launched with this object as receiver become children
     * of its SupervisorJob.
     */
    @Override
    public CoroutineContext getCoroutineContext() {
        return jobScope.getCoroutineContext();
    }

    /**
     * Uses the default KoinComponent lookup, which reaches the globally started Koin.
     */
    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * If a callback throws, the remaining callbacks, the cancellation and the database close are
     * all skipped.
     */
    @Override
    public void run() {
        for (final Callback closeable : closeables) {
            closeable.run();
        }

        // Cancels the SupervisorJob and with it every coroutine launched in this scope; cancel
        // only signals and returns without waiting for them to finish.
        CoroutineScopeKt.cancel(this, null);

        // Close the database, stopping multi-instance invalidation first
        database.close();
    }

    /**
     * The first call performs the root-scope lookup for ItemExecutor; later calls reuse what the
     * Lazy stored.
     */
    public final ItemExecutor getItemExecutor() {
        return (ItemExecutor) lazyItemExecutor.getValue();
    }
}

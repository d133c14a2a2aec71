package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import androidx.room.IMultiInstanceInvalidationService;

import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.savesystem.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.koin.core.error.DefinitionOverrideException;
import kotlin.Lazy;

/**
 * Holds the injected services and registers itself in Koin's root scope.
 */
public class AppDependencies implements KoinComponent, CoroutineScope, Callback {

    public final CoroutineScope koinDelegate;
    public final List<Callback> closeables = new ArrayList<>();

    public final Context context;
    public final Database database;
    public final SharedPreferences preferences;
    public final AnalyticsService analyticsService;
    public final ClientRegistry clientRegistry;
    public final EventBus eventBus;
    public final ShellStatusController networkMonitor;
    public final WorkScheduler workScheduler;
    public final TickSource analytics;
    public final DialogManager dialogManager;
    public final Navigator navigator;
    public final Analytics imageLoader;
    public final FavoritesLayout favoritesLayout;
    public final NotificationRepository preferenceStore;
    public final IconShapeManager backupManager;
    public final Lazy lazyEntryPoint;
    public final LicenseChecker licenseChecker;

    /**
     * Resolves every service from Koin's root scope up front, so each one must already be defined
     * there. It then registers this object under its own type. If a definition binding
     * AppDependencies already exists, it throws DefinitionOverrideException, so only one instance
     * can be built per Koin root scope.
     */
    public AppDependencies() throws DefinitionOverrideException {
        koinDelegate = CoroutineLauncher.getGlobalScope();
        context = (Context) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
        database = (Database) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Database.class), null, null);
        preferences = (SharedPreferences) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null);
        analyticsService = (AnalyticsService) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(AnalyticsService.class), null, null);
        clientRegistry = (ClientRegistry) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ClientRegistry.class), null, null);
        eventBus = (EventBus) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(EventBus.class), null, null);
        networkMonitor = (ShellStatusController) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ShellStatusController.class), null, null);
        workScheduler = (WorkScheduler) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(WorkScheduler.class), null, null);
        analytics = (TickSource) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(TickSource.class), null, null);
        dialogManager = (DialogManager) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(DialogManager.class), null, null);
        navigator = (Navigator) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Navigator.class), null, null);
        imageLoader = (Analytics) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(Analytics.class), null, null);
        favoritesLayout = (FavoritesLayout) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(FavoritesLayout.class), null, null);
        preferenceStore = (NotificationRepository) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(NotificationRepository.class), null, null);
        backupManager = (IconShapeManager) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(IconShapeManager.class), null, null);
        // EntryPoint alone is resolved lazily, on the first getEntryPoint call rather than during
        // construction.
        lazyEntryPoint = CoroutineLauncher.lazy(3, () -> getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(EntryPoint.class), null, null));
        licenseChecker = (LicenseChecker) KoinComponent.DefaultImpls.getKoin().scopeRegistry.getRootScope()
                .get(Reflection.getOrCreateKotlinClass(LicenseChecker.class), null, null);

        // Declare this instance as a single definition in the root scope
        Koin koin = KoinComponent.DefaultImpls.getKoin();
        EmptyList noSecondaryTypes = EmptyList.INSTANCE;
        List primaryTypes = Collections.singletonList(Reflection.getOrCreateKotlinClass(AppDependencies.class));
        Scope rootScope = koin.scopeRegistry.getRootScope();
        List boundTypes = CollectionsKt.plus(primaryTypes, noSecondaryTypes);
        // The lookup and the save happen under the root scope's lock, so two constructors cannot
        // both find no definition and both register.
        synchronized (rootScope) {
            ScopeDefinition scopeDefinition = rootScope._scopeDefinition;
            KClass type = Reflection.getOrCreateKotlinClass(AppDependencies.class);
            Object found = null;
            for (Object candidate : scopeDefinition.definitions) {
                if (((BeanDefinition) candidate).canBind(type, null, scopeDefinition)) {
                    found = candidate;
                    break;
                }
            }
            BeanDefinition existing = (BeanDefinition) found;
            if (existing != null) {
                throw new DefinitionOverrideException("Trying to override existing definition '" + existing
                        + "' with new definition typed '" + type + "'");
            }
            Options options = new Options(false, false);
            // The factory returns this instance, so every lookup of AppDependencies yields this
            // same object.
            BeanDefinition definition = new BeanDefinition(scopeDefinition, type, null,
                    (scope, parameters) -> this, 1, boundTypes, options, null, null, 384);
            scopeDefinition.save(definition, false);
            rootScope._instanceRegistry.saveDefinition(definition, true);
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return koinDelegate.getCoroutineContext();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin();
    }

    /**
     * Shutdown order is registered callbacks first, in list order, then cancelling the coroutine
     * scope, then closing the database. A repeat call runs the callbacks again but skips the
     * database once it is closed.
     */
    @Override
    public void run() {
        for (final Callback closeable : closeables) {
            closeable.run();
        }

        CoroutineLauncher.cancel(this, null);

        // Close the database, stopping multi-instance invalidation first
        RoomDatabase roomDatabase = this.database;
        if (roomDatabase.isOpen()) {
            // Holding the write lock keeps other users of the close lock out while the
            // invalidation client stops and the helper closes.
            Lock closeLock = roomDatabase.mCloseLock.writeLock();
            closeLock.lock();
            try {
                InvalidationTracker invalidationTracker = roomDatabase.mInvalidationTracker;
                MultiInstanceInvalidationClient client = invalidationTracker.mMultiInstanceInvalidationClient;
                if (client != null) {
                    // compareAndSet lets only the first caller unregister and unbind; the client
                    // reference is cleared either way.
                    if (client.mStopped.compareAndSet(false, true)) {
                        client.mInvalidationTracker.removeObserver(client.mObserver);
                        // A RemoteException from unregistering is ignored, so the service is still
                        // unbound and the database still closed.
                        try {
                            IMultiInstanceInvalidationService service = client.mService;
                            if (service != null) {
                                service.unregisterCallback(client.mCallback, client.mClientId);
                            }
                        } catch (RemoteException e) {
                        }
                        client.mAppContext.unbindService(client.mServiceConnection);
                    }
                    invalidationTracker.mMultiInstanceInvalidationClient = null;
                }
                roomDatabase.mOpenHelper.close();
            } finally {
                closeLock.unlock();
            }
        }
    }

    public final EntryPoint getEntryPoint() {
        return (EntryPoint) lazyEntryPoint.getValue();
    }
}

package app.core

import android.content.SharedPreferences
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.savesystem.Database
import dralalio.launcher.widget.WidgetManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Every service the container layers resolve from Koin's root scope. The Context comes from
 * androidContext, the startup data from the AppContextHolder that LauncherStartup declares.
 * Each layer (AppDependencies, ServiceRegistrar, ServiceModule, ScrollbarHost) registers itself
 * when its constructor ends, so a service resolved by a later layer may take an earlier one.
 */
val launcherModule = module {
    // Loaded by LauncherStartup before the container is built
    single<SharedPreferences> { get<ScrollbarHost.AppContextHolder>().preferences }
    single<AnalyticsService> { get<ScrollbarHost.AppContextHolder>().appComponents }
    single<Database> { get<ScrollbarHost.AppContextHolder>().database }

    // Resolved by AppDependencies
    single { ClientRegistry(get()) }
    // The prompt-card registry (eventBus and subscriptionTracker); it ticks with the home screen
    single { SubscriptionTracker(get<ShellStatusController>().callbacks) }
    single { ShellStatusController(androidContext()) }
    single { PermissionRequester(androidContext()) }
    single { DialogManager(androidContext()) }
    single { Navigator(androidContext()) }
    single { Analytics(androidContext()) }
    single { FavoritesLayout(androidContext(), get()) }
    single { NotificationRepository(androidContext()) }
    single { IconShapeManager(androidContext(), get(), get()) }
    single { LicenseChecker(androidContext(), get()) }

    // Resolved by ServiceRegistrar; AppDependencies is registered by then
    single { NotificationDotsController(get()) }
    single { FeatureManager(get<AppDependencies>()) }
    single { OnboardingManager(get(), get()) }
    single { DataRepository(get<AppDependencies>()) }
    single { TileStyleHolder(get<AppDependencies>()) }
    single { WidgetRepository(get<AppDependencies>()) }
    single { ItemExecutor(get<AppDependencies>()) }
    single { FavoritesSlot() }
    single { ApiClient(get()) }
    single { AppRegistry(get<AppDependencies>()) }
    single { WallpaperTheme(get()) }
    single { LauncherUpdateChecker(get()) }
    single { ActivityTracker(get()) }

    // Resolved by ServiceModule; ServiceRegistrar is registered by then
    single { Repository(get<ServiceRegistrar>()) }
    single { WeatherSettings(get<ServiceRegistrar>()) }
    single { UsageSurveyManager(get()) }
    single { AppsDispatcher(get<ServiceRegistrar>()) }
    single { Tracker(get<ServiceRegistrar>()) }
    single { ShortcutRepository(get<ServiceRegistrar>()) }
    single { WidgetManager(get()) }

    // Resolved by ScrollbarHost, which registers itself before its lookups
    single { CalendarDialog(get<ScrollbarHost>()) }
    single { ItemRegistry(get<ScrollbarHost>()) }
    single { DatabaseHelper(get<ScrollbarHost>()) }
    single { LauncherConfig(get<ScrollbarHost>()) }
    single { ItemInfoCache(get<ScrollbarHost>()) }
    single { LocaleReceiverHolder(get<ScrollbarHost>()) }
    single { ProPromoPresenter(get()) }
    single { IconProvider(get<ScrollbarHost>()) }
    single { ShortcutManager(get<ScrollbarHost>()) }
    single { ExtraService(get<ScrollbarHost>()) }
    single { NotificationMonitor(androidContext()) }
    single { AccessibilityMonitor(androidContext()) }

    // Resolved by the home tree items (TreeItem): each item gets a scope of its own under the
    // app's, on the main thread as the list it fills, which it cancels on detach without
    // stopping the app's other jobs.
    single { ItemManager(get<ScrollbarHost>()) }
    factory<CoroutineScope> {
        val app = get<ScrollbarHost>().coroutineContext
        CoroutineScope(app + SupervisorJob(app[Job]) + Dispatchers.Main)
    }
}

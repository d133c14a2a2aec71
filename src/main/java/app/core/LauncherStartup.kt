/*
 * Brings the launcher up by starting dependency injection, loading the startup dependencies in
 * parallel, and then building the ScrollbarHost and starting its loaders and monitors. The object
 * must be constructed before runStartup is called, because the constructor starts Koin and
 * launches the three loading jobs that runStartup later awaits. runStartup registers the loaded
 * AppContextHolder with Koin and migrates stored settings when the saved version number differs
 * from 475. It then takes either the first-boot path or the regular path, which restores widgets
 * and shortcuts and may reload labels. migrateSettings applies synchronous preference changes in
 * one batch and leaves the suspending work to a coroutine that records the new version last.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * Delegates CoroutineScope to MainScope, so the async jobs below and any coroutine launched on
 * this object run in a main-dispatcher scope with a supervisor job.
 */
class LauncherStartup(context: Context) : CoroutineScope by MainScope() {

    /**
     * Runs during construction, before dependencies is initialised, because Kotlin initialises
     * properties in declaration order.
     */
    val koinApplication: KoinApplication = startKoin {
        androidContext(context)
        modules(launcherModule)
    }

    // The startup dependencies are loaded in parallel on the IO dispatcher
    val dependencies = StartupDependencies(
        context,
        async(Dispatchers.IO) { AnalyticsService(context) },
        async(Dispatchers.IO) { PreferenceManager.getDefaultSharedPreferences(context) },
        async(Dispatchers.IO) { AppConfig(context) })

    /**
     * Blocks the calling thread until the three deferred dependencies finish and the synchronous
     * steps have run; the coroutines launched on appLoader.scope and core use their own scopes, so
     * runBlocking does not wait for them.
     */
    fun runStartup(): ScrollbarHost = runBlocking {
        // Suspends until analytics, preferences and config all exist; if any of those blocks
        // threw, await rethrows the error here and startup fails.
        val state = dependencies.loadState()
        // Applied before ScrollbarHost is created, so resources read afterwards use the forced
        // locale.
        state.preferences.getString("dralalio.launcher.key.FORCED_LOCALE", null)?.let {
            GeocoderUtilsKt.setAppLocale(state.context.resources, Locale.forLanguageTag(it))
        }
        // Registered before ScrollbarHost is constructed on the next line.
        koinApplication.koin.declare(state)

        val core = ScrollbarHost()
        // prepare runs synchronously on this thread, while the load itself is sent to IO and is
        // not awaited before the monitors start.
        core.appLoader.prepare()
        val appLoader = core.appLoader
        appLoader.scope.launch(Dispatchers.IO) {
            appLoader.load()
        }
        core.packageMonitor.start()
        core.notificationMonitor.start()

        // A stored 0 means no version was ever saved, so 475 is written directly and a fresh
        // install skips migrateSettings. Any other value, for example 400, runs every migration
        // step whose bound lies above 400.
        var versionName = state.preferences.getInt("dralalio.launcher.key.VERSION_NAME", 0)
        if (versionName == 0) {
            val editor = state.preferences.edit()
            editor.putInt("dralalio.launcher.key.VERSION_NAME", 475)
            editor.apply()
            versionName = 475
        }
        if (versionName != 475) {
            migrateSettings(core, versionName, 475)
        }

        if (isFirstBoot(state.preferences)) {
            // The first-boot path skips widget initialisation, shortcut restore, background
            // refresh, label reload and usage tracking.
            FirstBootSetup(core, false)
        } else {
            core.widgetManager.initialize()
            // Constructed only for its side effects; the instance is not kept.
            ShortcutRestorer(core.indexer.store, core.indexer.callback)
            core.launch {
                BackgroundRefresh(core).run()
            }
            // Before API 24 only the default locale is read, so the key holds Locale.toString form
            // there and language tags from API 24 on.
            val locales = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                core.context.resources.configuration.locales.toLanguageTags()
            } else {
                Locale.getDefault().toString()
            }
            // Labels are reloaded when the system locale or SDK level changed
            if ("$locales-${Build.VERSION.SDK_INT}-1" !=
                state.preferences.getString("dralalio.launcher.key.SYSTEM_STATE", null)) {
                // For example, locales en-US on SDK 33 build en-US-33-1; any mismatch, including a
                // missing stored value, reloads every label.
                IconReloader(core, IconReloader.Scope.ALL_LABELS, true)
            }
            core.usageTracker.start()
        }
        core
    }

    /**
     * Holds the three in-flight loads started in the constructor, so loadState can join them into
     * one AppContextHolder.
     */
    class StartupDependencies(
        val context: Context,
        val analyticsServiceProvider: Deferred<AnalyticsService>,
        val preferencesProvider: Deferred<SharedPreferences>,
        val settingsProvider: Deferred<AppConfig>
    ) {
        /**
         * The three loads started together, so the wait lasts as long as the slowest of them
         * rather than their sum.
         */
        suspend fun loadState(): ScrollbarHost.AppContextHolder {
            return ScrollbarHost.AppContextHolder(
                context, preferencesProvider.await(), analyticsServiceProvider.await(), settingsProvider.await())
        }
    }

    /**
     * Each step runs when the old version is at or below its bound, so an upgrade across several
     * bounds applies every matching step in order. Most preference writes are queued on one editor
     * and applied together after the last synchronous step.
     */
    fun migrateSettings(app: ScrollbarHost,
                        oldVersionName: Int,
                        newVersionName: Int) {

        val pref = app.preferences
        val edit = pref.edit()

        if (oldVersionName <= 119) {
            edit.remove("dralalio.launcher.key.HIGH_USAGE_COUNT")
        }

        if (oldVersionName <= 120) {
            app.usageSurveyManager.collectUsageStats()
        }

        if (oldVersionName <= 125 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if (pref.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                edit.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            }
        }

        if (oldVersionName <= 136) {
            edit.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
        }

        if (oldVersionName <= 140) {
            edit.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
        }

        if (oldVersionName <= 157) {
            edit.remove("dralalio.launcher.key.CHANGELOG_VERSION_CODE")
            // Remove and put on the same key in one editor leave 156 stored, because the editor
            // applies removals before puts.
            edit.putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 156)
        }

        if (oldVersionName <= 161) {
            edit.putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", true)
        }

        if (oldVersionName < 290) {
            // When the limit option was on, the most-used list is switched off before the limit
            // key is dropped.
            if (pref.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false)) {
                edit.putBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", false)
            }
            edit.remove("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
        }

        if (oldVersionName < 390) {
            edit.remove("dralalio.launcher.key.WEATHER_ALLOW_LEGACY")
        }

        if (oldVersionName < 401) {
            if (pref.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)) {
                // Switched off for every version below 400, and at exactly 400 only when no widget
                // is installed.
                if (oldVersionName < 400 || !app.options.widgetInstalled.get()) {
                    edit.putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
                }
            }
        }

        if (oldVersionName < 410) {
            edit.remove("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT")
            edit.remove("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT")
            // A missing package yields null, so the first-start time falls back to the current
            // time.
            val packageInfo = try {
                app.context.packageManager.getPackageInfo("dralalio.launcher", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            val appFirstInstallTime = packageInfo?.firstInstallTime ?: System.currentTimeMillis()
            // Written through its own editor and applied at once, not through the batch editor.
            pref.edit {
                putLong("dralalio.launcher.key.FIRST_START_TIME", appFirstInstallTime)
            }
            // The first two flags follow the stored search settings; the others get fixed values.
            app.onboardingManager.apply {
                setFlag(128L, !preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false))
                setFlag(8L, app.options.homeSearchBar.get())
                setFlag(32L, false)
                setFlag(64L, true)
                setFlag(16L, true)
                setFlag(512L, true)
                setFlag(256L, true)
            }
        }
        if (oldVersionName <= 430) {
            edit.remove("dralalio.launcher.key.KEY_ATLEAST_NOUGAT_MR1_v2")
        }
        if (oldVersionName < 424) {
            app.iconShapeManager.setShapePath(app, true)
        }
        if (oldVersionName < 450) {
            if (app.usageSurveyManager.isUsageAnalyticsEnabled) {
                app.onboardingManager.setFlag(1024L, true)
            }
            app.weatherSettings.run {
                if (locationOrNull() != null && !isEnabled()) {
                    refresh()
                }
            }
        }
        if (oldVersionName < 460) {
            edit.remove("dralalio.launcher.key.USE_ROUND_ICONS")
            edit.remove("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED")
        }
        if (oldVersionName < 470) {
            if (!app.accessibilityMonitor.isReady()) {
                app.onboardingManager.setFlag(2048L, true)
            }
        }
        if (oldVersionName < 472) {
            if (app.usageSurveyManager.isUsageAnalyticsEnabled) {
                app.usageSurveyManager.setUsageAnalyticsEnabled(true)
            }
        }

        // Commits the batched removals and puts asynchronously before the suspending steps start.
        edit.apply()

        // The remaining steps suspend; the stored version is only updated once they are done
        app.launch {
            if (oldVersionName < 381) {
                app.nativeRepository.migrate()
            }

            if (oldVersionName < 390 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // Bound widgets are read on IO and de-duplicated by package and class, so each
                // provider is migrated once.
                val widgets = withContext(Dispatchers.IO) {
                    app.widgetRepository.host().boundWidgets().map {
                        WidgetKey(it.packageName, it.className)
                    }.distinct()
                }
                WidgetMigration(app, app.widgetStore, widgets, true, false).run()
            }

            if (oldVersionName < 450) {
                val weatherCacheDir = File(app.context.cacheDir, "weather")
                // Deletion errors are reported and swallowed, so the later steps and the version
                // write still run.
                try {
                    if (weatherCacheDir.exists()) {
                        weatherCacheDir.deleteRecursively()
                    }
                } catch (e: Exception) {
                    ErrorLogger.report(e, null)
                }
            }

            if (oldVersionName < 460) {
                IconReloader(
                    app, IconReloader.Scope.APP_ALL_PROPERTIES, false).run()
            }

            if (oldVersionName < 461) {
                IconReloader(
                    app, IconReloader.Scope.ALL_ICONS, false).run()
            }

            // If any step above throws, this write is skipped, and the next start runs
            // migrateSettings again from the same old version.
            pref.edit().putInt("dralalio.launcher.key.VERSION_NAME", newVersionName).apply()
        }
    }

    companion object {
        // Boot state 0 marks a launcher that has not finished its first start yet
        fun isFirstBoot(preferences: SharedPreferences): Boolean {
            // Only 0 and 1 are accepted: 1 returns false, 0 returns true, and any other value
            // makes check throw IllegalStateException.
            val bootState = preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0)
            return if (bootState == 1) {
                false
            } else {
                check(bootState == 0)
                true
            }
        }
    }
}

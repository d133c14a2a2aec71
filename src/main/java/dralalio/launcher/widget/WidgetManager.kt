/*
 * Adds app widgets to the launcher and lists the providers that can be picked. addWidgetToScreen
 * drives the add path: it checks the host setting and asks before replacing when the callback
 * needs it. It then allocates and binds an id through the host, falling back to the system bind
 * screen, and runs the provider's configure screen when there is one. Finally it writes a
 * WidgetEntity row in an executor transaction and hands the new ItemModel to the callback. A
 * failure after allocation deletes the id, and a failure after the row exists goes through
 * cleanupWidgets, which removes both.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.TransactionTooLargeException
import app.core.AppDependencies
import app.core.GeocoderUtilsKt
import app.core.BatchKey
import app.core.BuildConfig
import app.core.DialogResult
import app.core.ItemModel
import app.core.LabelFormatter
import app.core.BaseLauncherActivity
import app.core.ScrollbarHost
import app.core.WidgetCallback
import app.core.WidgetEntity
import app.core.WidgetItem
import dralalio.launcher.R
import dralalio.launcher.util.EntityException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import android.content.SharedPreferences
import android.os.UserHandle
import android.widget.Toast
import app.core.ActivityResults
import app.core.ItemExecutor
import app.core.FavoritesSlot
import app.core.NotificationRepository
import app.core.message
import app.core.negative
import app.core.positive
import app.core.title

/**
 * Holds one LauncherAppWidgetHost and the system AppWidgetManager for its lifetime; ids are
 * allocated from that host, so deleteWidgetId frees them through the same host.
 */
open class WidgetManager(
        val dependencies: AppDependencies
) {
    val context: Context = dependencies.context
    val userManager = dependencies.userManager
    val favorites = dependencies.favorites
    val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    val appWidgetHost = LauncherAppWidgetHost(dependencies)

    /**
     * True unless the package manager reports that the device booted in safe mode.
     */
    fun isSafeModeOff(): Boolean = !context.packageManager.isSafeMode

    /**
     * Widget setup at start-up: the host starts receiving its widgets' updates, and the widget
     * placed in the favourites (its row has none of the other places' flags) shows there again.
     */
    fun initialize() {
        // The host starts listening before the favourites widget is restored, so provider updates
        // reach its views.
        appWidgetHost.startListening()
        dependencies.launch {
            // Rows written by createWidget for any callback other than the favourites one carry
            // flags 2, so they fail this test. If no row passes, the coroutine ends and nothing is
            // shown.
            val row = dependencies.database.getWidgetDao().all().lastOrNull { it.flags and 2 == 0 } ?: return@launch
            // The favourites model is only read and set on the main thread, and a model that is
            // already set is kept.
            withContext(Dispatchers.Main) {
                if (favorites.callback.model == null) {
                    favorites.callback.model = ItemModel(dependencies, row)
                }
            }
        }
    }

    /**
     * Returns at once; the move or resize is written later in a background transaction. Null
     * arguments go to transaction.update unchanged.
     */
    fun launchWidgetJob(widget: ItemModel, x: Int? = null, y: Int? = null, width: Int? = null, height: Int? = null, partX: Int? = null) {
        dependencies.launch {
            dependencies.executor.execute { transaction ->
                transaction.update(widget, x, y, width, height, partX)
            }
        }
    }

    /**
     * Returns the placed model, or null when any step stops the add. Each WidgetCreationException
     * caught here is shown as an unknown error and turned into null.
     */
    suspend fun addWidgetToScreen(screen: BaseLauncherActivity, widgetItem: WidgetItem, callback: WidgetCallback, options: Bundle? = Bundle(),
                                  isAsyncConfigure: Boolean = true, checkLocation: Predicate? = null): ItemModel? {
        // Only the favourites callback skips the host setting; it is written with flags 0, while
        // every other callback gets flags 2 and state 128.
        val shouldCheckFlags = callback != favorites.callback
        if (shouldCheckFlags && !dependencies.preferences.get().widgetHostEnabled) {
            screen.hints.showWidgetsDisabled()
            return null
        }

        // Nothing is allocated before the user agrees, so declining needs no cleanup.
        if (!confirmReplace(callback, shouldCheckFlags)) {
            return null
        }

        val info = widgetItem.info
        // Null means the bind was refused or could not be asked for, and allocateWidgetId has
        // already freed the id.
        val id = allocateWidgetId(info, options) ?: return null
        // Configuration runs before any row is written, so a cancelled configure screen only needs
        // the id freed. When isAsyncConfigure is false, no configure activity is started here.
        if (isAsyncConfigure && info.configure != null) {
            try {
                configureWidget(id)
            } catch (e: WidgetCreationException) {
                deleteWidgetId(id)
                GeocoderUtilsKt.showUnknownError(e, context, null, 0)
                return null
            }
        }

        val widget: ItemModel
        try {
            // The location test runs only after the bind and configure screens have closed. A
            // false result takes the same id cleanup path as a failed insert.
            if (checkLocation != null && !checkLocation.test()) {
                throw WidgetCreationException()
            }
            widget = createWidget(id, info, shouldCheckFlags)
        } catch (e: WidgetCreationException) {
            deleteWidgetId(id)
            GeocoderUtilsKt.showUnknownError(e, context, null, 0)
            return null
        }

        try {
            callback.onWidgetAdded(widget)
            return widget
        } catch (e: WidgetCreationException) {
            // The row is in the database by now: it goes with the host id.
            cleanupWidgets(widget)
            GeocoderUtilsKt.showUnknownError(e, context, null, 0)
            return null
        }
    }

    /**
     * Runs in the background and returns before the work is done. It frees the host id first, then
     * removes the item's transaction entry and deletes its widget row by the entity's id.
     */
    fun cleanupWidgets(item: ItemModel) {
        dependencies.launch {
            deleteWidgetId(item.widgetId)
            dependencies.executor.execute { transaction ->
                val entity = item.entity
                transaction.delete(entity, false)
                dependencies.database.getWidgetDao().deleteById(entity.id)
            }
        }
    }

    /**
     * With no batch key, the list covers every profile of the user manager; with one, it covers
     * only that package in that profile. A TransactionTooLargeException from the system service
     * yields an empty list.
     */
    fun getInstalledProviders(widgetBatch: BatchKey?, filter: Boolean): List<AppWidgetProviderInfo> {
        val providers: List<AppWidgetProviderInfo> = try {
            if (widgetBatch == null) {
                ArrayList<AppWidgetProviderInfo>().apply {
                    userManager.profiles.forEach {
                        addAll(appWidgetManager.getInstalledProvidersForProfile(it))
                    }
                }
            } else if (BuildConfig.SUPPORTS_PACKAGE_QUERY) {
                appWidgetManager.getInstalledProvidersForPackage(widgetBatch.packageName, widgetBatch.user)
            } else {
                ArrayList(appWidgetManager.getInstalledProvidersForProfile(widgetBatch.user)).apply {
                    removeAll { it.provider.packageName != widgetBatch.packageName }
                }
            }
        } catch (e: TransactionTooLargeException) {
            emptyList()
        }

        // On EMUI (or when its version can't be read) Huawei and system providers are hidden
        var hidden = Build.MANUFACTURER.equals("huawei", ignoreCase = true)
        if (hidden) {
            hidden = try {
                @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
                val systemProperties = Class.forName("android.os.SystemProperties")
                val getMethod = systemProperties.getDeclaredMethod("get", String::class.java)
                // SystemProperties.get is reached by reflection. A null or empty value means no
                // EMUI version, so nothing is hidden.
                !(getMethod.invoke(null, "ro.build.version.emui") as String?).isNullOrEmpty()
            } catch (e: Exception) {
                GeocoderUtilsKt.logError(e, null, 0)
                true
            }
        }

        // With nothing to hide and no picker filter, the provider list is returned as fetched.
        if (!hidden && !filter) {
            return providers
        }

        // A provider is dropped when the filter is on, widget features are supported and it sets
        // HIDE_FROM_PICKER. It is also dropped when hiding is on and its package equals huawei or
        // starts with com.android.. Example: with filter true on a non-Huawei device, only
        // providers with that feature bit are removed.
        return providers.toMutableList().apply {
            removeAll { info ->
                (filter && BuildConfig.SUPPORTS_WIDGET_FEATURES
                        && (info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) == AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER)
                        || hidden && info.provider.packageName.run {
                    equals("huawei", ignoreCase = true) || startsWith("com.android.")
                }
            }
        }
    }

    /**
     * Suspends until the dialog closes. Any result other than POSITIVE, dismissal included, counts
     * as a refusal. mayReplace selects the popup replace text instead of the favourites text.
     */
    suspend fun confirmReplace(callback: WidgetCallback, mayReplace: Boolean): Boolean {
        if (!callback.needsConfirm()) {
            return true
        }

        return dependencies.dialogManager.showSuspending {
            title = R.string.dialog_widgets_favorites_replace_title
            message(if (mayReplace) R.string.dialog_popup_widget_replace_text else R.string.dialog_widgets_favorites_replace_text)
            positive(R.string.dialog_widgets_favorites_replace_positive)
            negative(R.string.dialog_widgets_favorites_replace_negative)
        } == DialogResult.POSITIVE
    }

    /**
     * Inserts one widget row and adds its model within a single executor transaction, then returns
     * that model. The invalid id fails the require with IllegalArgumentException, which is not
     * converted. An EntityException reaching the catch becomes WidgetCreationException, which
     * addWidgetToScreen cleans up after.
     */
    suspend fun createWidget(id: Int, info: AppWidgetProviderInfo, shouldCheckFlags: Boolean): ItemModel {
        require(id != AppWidgetManager.INVALID_APPWIDGET_ID) { "id invalid" }

        try {
            return dependencies.executor.execute { transaction ->
                val flags = if (shouldCheckFlags) 2 else 0
                val state = if (shouldCheckFlags) 128 else 0
                val context = dependencies.context
                val userManager = dependencies.userManager
                val layout = dependencies.favoritesLayout
                val widgetDao = dependencies.database.getWidgetDao()
                val labelFormatter = LabelFormatter(dependencies)

                val provider = info.provider ?: throw EntityException("provider null")
                val label = userManager.formatLabel(
                        context
                                .packageManager
                                .run { info.loadLabel(this) },
                        info.profile
                )
                // The insert goes in with id 0, which is overwritten just below. dataVersion is
                // the current time in milliseconds. density is the clamped minimum height divided
                // by the layout density, then rounded: a clamped 220 at density 2.75 gives 80.
                val widget = WidgetEntity(
                        id = 0,
                        packageName = provider.packageName,
                        className = provider.className,
                        user = userManager.getProfileId(info.profile),
                        dataVersion = System.currentTimeMillis(),
                        widgetId = id,
                        label = label,
                        labelReversed = labelFormatter.formatName(label),
                        spanX = 100,
                        density = (layout.clampCellHeight(info.minHeight) / layout.density).roundToInt(),
                        flags = flags,
                        state = state
                )

                widgetDao.run {
                    insert(widget)
                    // The row id is read back by the entity's key; if none is found,
                    // EntityException is thrown.
                    widget.id = idOf(widget.key) ?: throw EntityException("No id allocated")
                }

                // The model joins the transaction only after its row has an id.
                ItemModel(dependencies, widget).also {
                    transaction.add(it)
                }
            }
        } catch (e: EntityException) {
            throw WidgetCreationException(e)
        }
    }

    /**
     * Starts the provider's configure activity from the current activity and suspends until its
     * result arrives. No activity, a failed start, or any result code other than RESULT_OK all end
     * in WidgetCreationException, rewrapped by the catch.
     */
    suspend fun configureWidget(id: Int) {
        val activityRef = dependencies.activityResults.awaitActivity()
        try {
            activityRef.get()
                    ?.let { appWidgetHost.startAppWidgetConfigureActivityForResult(it, id, 0, REQUEST_CONFIGURE, null) }
                    ?: throw WidgetCreationException()
            // A configure screen left without RESULT_OK (cancelled) adds no widget.
            if (dependencies.activityResults.awaitResult(REQUEST_CONFIGURE)?.resultCode != Activity.RESULT_OK) {
                throw WidgetCreationException()
            }
        } catch (e: Exception) {
            throw WidgetCreationException(e)
        }
    }

    /**
     * Tries a silent bind first, which succeeds when the launcher may already bind this provider.
     * Otherwise the system ACTION_APPWIDGET_BIND screen is started, and its result is awaited
     * under REQUEST_BIND.
     */
    suspend fun allocateWidgetId(info: AppWidgetProviderInfo, options: Bundle?): Int? {
        val activityRef = dependencies.activityResults.awaitActivity()
        val provider = info.provider
        val profile = info.profile
        val allocatedId = appWidgetHost.allocateAppWidgetId()

        if (appWidgetManager.bindAppWidgetIdIfAllowed(allocatedId, profile, provider, options)) {
            return allocatedId
        }

        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, allocatedId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, profile)

        val result = try {
            activityRef.get()?.let { activity ->
                activity.startActivityForResult(intent, REQUEST_BIND)
                dependencies.activityResults.awaitResult(REQUEST_BIND)
            }
        } catch (e: ActivityNotFoundException) {
            null
        }

        // No activity to ask from, no bind screen, a missing result or any code other than
        // RESULT_OK: the user could not agree or refused, so the id is freed.
        return if (result?.resultCode != Activity.RESULT_OK) {
            deleteWidgetId(allocatedId)
            null
        } else {
            allocatedId
        }
    }

    /**
     * Item positions start at offset: with offset 10, the first provider gets position 10 and the
     * next gets 11.
     */
    fun getWidgetItems(component: ScrollbarHost, widgetBatch: BatchKey?, filter: Boolean, offset: Int): List<WidgetItem> {
        return getInstalledProviders(widgetBatch, filter).mapIndexed { index, info ->
            WidgetItem(component, index + offset, info)
        }
    }

    /** The widgets of a list shown in a page: the page's context stands for the app's services. */
    fun getWidgetItems(context: Context, widgetBatch: BatchKey?, filter: Boolean, offset: Int): List<WidgetItem> =
        getWidgetItems(dependencies as ScrollbarHost, widgetBatch, filter, offset)

    fun deleteWidgetId(id: Int) {
        // The invalid id never names an allocated one, so it is skipped.
        if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
            appWidgetHost.deleteAppWidgetId(id)
        }
    }

    /**
     * Tested by addWidgetToScreen after bind and configure; false cancels the add and frees the
     * id.
     */
    fun interface Predicate {
        fun test(): Boolean
    }

    companion object {
        /**
         * Each awaitResult is matched to its own startActivityForResult by these codes, so the two
         * must differ.
         */
        private const val REQUEST_CONFIGURE = 5397
        private const val REQUEST_BIND = 5398
    }

    /**
     * Carries the cause, if any, so showUnknownError receives it; the default null gives an
     * exception with no cause.
     */
    class WidgetCreationException(e: Exception? = null) : Exception(e)

}

// The container's profile helper serves as the user manager.
private val AppDependencies.userManager: NotificationRepository
    get() = userProfiles

private val NotificationRepository.profiles: List<UserHandle>
    get() = users

/**
 * The value createWidget stores as the entity's user for the widget's profile.
 */
private fun NotificationRepository.getProfileId(user: UserHandle): Long = getSerialNumberForUser(user)

// A label as the launcher shows it: badged for a work profile.
private fun NotificationRepository.formatLabel(label: CharSequence, user: UserHandle): String =
    context.packageManager.getUserBadgedLabel(label, user).toString()

/**
 * Resolved from Koin on every access rather than held in a field.
 */
val AppDependencies.favorites: FavoritesSlot
    get() = getKoin().get()

private val AppDependencies.executor: ItemExecutor
    get() = getKoin().get()

private val AppDependencies.activityResults: ActivityResults
    get() = ActivityResults(networkMonitor)

// The widget settings, read from the preferences when asked.
private class WidgetSettings(preferences: SharedPreferences) {
    // Read once, when the settings object is built; a missing key counts as enabled.
    val widgetHostEnabled = preferences.getBoolean("dralalio.launcher.key.WIDGET_HOST_ENABLED", true)
}

/**
 * Each call builds a fresh snapshot, so addWidgetToScreen sees the value stored at that moment.
 */
private fun SharedPreferences.get() = WidgetSettings(this)

// The hints a screen shows about widgets.
private class WidgetHints(private val screen: BaseLauncherActivity) {
    fun showWidgetsDisabled() =
        Toast.makeText(screen, R.string.widgets_disabled_hint, Toast.LENGTH_SHORT).show()
}

/**
 * A new hints object is made on each access; it holds only the screen that shows the toast.
 */
private val BaseLauncherActivity.hints: WidgetHints
    get() = WidgetHints(this)

/*
 * Connects the launcher's notification-dot feature to the notification listener service, one
 * shared preference and three event cards. The constructor joins the tick callbacks, registers for
 * preference changes and refreshes two BatchEvent subscriptions. After that, onTick attaches this
 * controller to the listener service and onStop detaches it. Dot events from the service are
 * forwarded to every entry in listeners, while getDotState, findGroupDot, wrapItem and loadItems
 * read the service's current snapshot to decorate items and build notification rows. isActive
 * decides which events apply, and buildCard turns each event into an ActionCard whose button opens
 * a dialog or dot view.
 */
package app.core

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import android.service.notification.NotificationListenerService
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dotsEnabled and listenerBroken are the shared state behind isActive, so each place that changes
 * them follows up with updateSubscription calls passing this controller.
 */
class NotificationDotsController(
    val launcher: AppDependencies,
) : NotificationListener.Listener, NotificationGroupListener,
    SharedPreferences.OnSharedPreferenceChangeListener,
    TickListener {

    /**
     * Combines both callback interfaces so one registered object receives the whole-update and
     * per-key dot events that this controller forwards.
     */
    interface Listener : DotSnapshot.Listener, DotTracker.Listener {

    }

    /**
     * Set by onListenerConnected and refreshListenerBinding; read only in isActive, where
     * NOTIFICATION_LISTENER_BROKEN also needs shouldHideDots to be false.
     */
    var listenerBroken: Boolean = false
    /**
     * Each entry receives every forwarded dot event in list order; nothing in this class removes
     * entries.
     */
    @JvmField
    val listeners = mutableListOf<Listener>()

    val prefs: SharedPreferences = launcher.preferences
    val context: Context = launcher.context

    /**
     * Initialised through readDotsPref, which reads prefs, so prefs must stay declared above this
     * property; Kotlin runs property initialisers in order, and moving this line up would read
     * prefs before it is assigned.
     */
    var dotsEnabled: Boolean = readDotsPref()

    init {
        val lifecycleCallbacks = launcher.networkMonitor.callbacks
        // Adding only when absent keeps tick and stop callbacks from reaching this controller
        // twice.
        if (!lifecycleCallbacks.listeners.contains(this)) {
            lifecycleCallbacks.listeners.add(this)
        }
        // This registration lets onSharedPreferenceChanged keep dotsEnabled in step with writes
        // made by setDotsEnabled and enable.
        launcher.preferences.registerOnSharedPreferenceChangeListener(this)
        // Refreshes the two events whose isActive result depends on dotsEnabled and access, now
        // that dotsEnabled has its first value.
        launcher.subscriptionTracker.updateSubscription(BatchEvent.NOTIFICATION_ENABLE_DOTS, this)
        launcher.subscriptionTracker.updateSubscription(BatchEvent.NOTIFICATION_NO_PERMISSION, this)
    }

    override fun onDotsUpdated(update: DotTracker.Update) {
        listeners.forEach { it.onDotsUpdated(update) }
    }

    override fun onDotChanged(key: BatchKey, dot: Boolean) {
        listeners.forEach { it.onDotChanged(key, dot) }
    }

    /**
     * Re-sets the static listener and registers again on every tick, so the controller attaches
     * once a service instance exists, even if the service started after an earlier tick.
     */
    override fun onTick(currentTime: Long) {
        NotificationListener.listener = this
        NotificationListener.getInstance()?.register(this)
    }

    /**
     * Clears the static reference and the instance's notification and dot callbacks, so no further
     * dot events reach this controller after stop.
     */
    override fun onStop() {
        NotificationListener.listener = null
        NotificationListener.getInstance()?.let {
            it.notifications.listener = null
            it.dots.callback = null
        }
    }


    /**
     * Sets listenerBroken, refreshes all three events (NOTIFICATION_LISTENER_BROKEN both first and
     * last), then marks every key in the snapshot as having a dot.
     */
    override fun onListenerConnected(snapshot: DotSnapshot) {
        listenerBroken = true
        launcher.subscriptionTracker.updateSubscription(BatchEvent.NOTIFICATION_LISTENER_BROKEN, this)
        val eventBus = launcher.subscriptionTracker
        eventBus.updateSubscription(BatchEvent.NOTIFICATION_NO_PERMISSION, this)
        eventBus.updateSubscription(BatchEvent.NOTIFICATION_ENABLE_DOTS, this)
        eventBus.updateSubscription(BatchEvent.NOTIFICATION_LISTENER_BROKEN, this)
        notifyAllDots(snapshot)
    }

    /**
     * Sends onDotChanged(key, true) for each snapshot key to each listener; keys missing from the
     * snapshot get no false event, and an empty snapshot sends nothing.
     */
    fun notifyAllDots(snapshot: DotSnapshot) {
        for (key in snapshot.notifications.keys) {
            listeners.forEach { it.onDotChanged(key, true) }
        }
    }

    /**
     * Either a running service instance or the component's entry in the secure setting is enough
     * here, unlike hasDots, which needs both.
     */
    fun hasNotificationAccess(): Boolean {
        return (NotificationListener.getInstance() != null) || isListenerEnabledInSettings()
    }

    /**
     * listenerBroken first takes the value of shouldHideDots, and the method returns at once when
     * that is true. Otherwise a coroutine waits 10 s and checks again, toggles the listener
     * component off and on, asks for a rebind where supported, waits 5 s more, then sets
     * listenerBroken and refreshes NOTIFICATION_LISTENER_BROKEN.
     */
    fun refreshListenerBinding() {
        listenerBroken = shouldHideDots()
        if (listenerBroken) {
            return
        }
        launcher.launch {
            delay(10000L)
            if (shouldHideDots()) {
                listenerBroken = true
                return@launch
            }
            // Disabling and re-enabling the component makes the system bind the listener again.
            try {
                val packageManager = context.packageManager
                val notificationListener = ComponentName(
                    context,
                    NotificationListener::class.java
                )
                // DONT_KILL_APP keeps the launcher process running while its own component is
                // toggled.
                packageManager.setComponentEnabledSetting(
                    notificationListener,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
                packageManager.setComponentEnabledSetting(
                    notificationListener,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
                if (SdkLevels.canRequestRebind) {
                    NotificationListenerService.requestRebind(notificationListener)
                }
            } catch (e: Exception) {
                // Exceptions are logged and not rethrown, so the later delay, flag set and
                // subscription refresh still run.
                ErrorLogger.log(e, null)
            }
            delay(5000L)
            listenerBroken = true
            launcher.subscriptionTracker.updateSubscription(BatchEvent.NOTIFICATION_LISTENER_BROKEN, this@NotificationDotsController)
        }
    }

    /**
     * Both conditions are needed: a running service instance and the component listed in the
     * secure setting.
     */
    fun hasDots(): Boolean {
        val listener = NotificationListener.getInstance()
        return (listener != null) && isListenerEnabledInSettings()
    }

    /**
     * Non-activity entries, disabled dots or a missing dot state give an empty list.
     * requesterKey.level must be negative, otherwise require throws IllegalArgumentException. Each
     * item gets a new NotificationFilter holding the requester's launcher and entry plus the
     * item's index.
     */
    suspend fun loadItems(
        host: ScrollbarHost,
        entry: LauncherEntry,
        requesterKey: NotificationFilter,
    ): List<NotificationItem> {
        require(requesterKey.level < 0)
        if (entry !is ActivityEntry) return emptyList()
        val dotState = getDotState(entry.key) ?: return emptyList()
        val notifications = dotState.entries
        // With two or more notifications, entries above IMPORTANCE_NONE are kept, except group
        // summaries followed by an entry of the same package; icons are loaded on the IO
        // dispatcher.
        if (notifications.size >= 2) {
            val filtered = mutableListOf<NotificationEntry>()
            var lastPackage: String? = null
            var nextIsSamePackage = false
            for (i in notifications.indices) {
                val notification = notifications[i]
                val packageName = notification.packageName
                // On each package change, look one entry ahead: nextIsSamePackage is true only when
                // the next notification has the same package. For [A summary, A child, B], the A
                // summary is dropped and the A child and B are kept, if their importance is above
                // 0.
                if (lastPackage == null || packageName != lastPackage) {
                    val next = if (notifications.size > i + 1) notifications[i + 1].packageName else null
                    nextIsSamePackage = if (next != null) next == packageName else false
                    lastPackage = packageName
                }
                // Summaries are skipped when their group's children follow them.
                if (notification.importance > NotificationManager.IMPORTANCE_NONE && (!nextIsSamePackage || !notification.isGroupSummary)) {
                    filtered.add(notification)
                }
            }
            // True only when exactly one entry survives the filter; if no entries survive,
            // mapIndexed returns an empty list.
            val hasTitle = filtered.size == 1
            return withContext(Dispatchers.IO) {
                filtered.mapIndexed { index, notification ->
                    NotificationItem(
                        host,
                        notification,
                        entry,
                        notification.loadIcon(),
                        NotificationFilter(requesterKey.launcher, requesterKey.entry, index),
                        false,
                        hasTitle
                    )
                }
            }
        }
        if (notifications.isEmpty()) {
            return emptyList()
        }
        val notification = notifications.first()
        // A lone group summary, or a lone entry at or below IMPORTANCE_NONE, yields no item; a
        // kept single entry always gets index 0 and a true title flag.
        if (notification.importance <= NotificationManager.IMPORTANCE_NONE || notification.isGroupSummary) {
            return emptyList()
        }
        val icon = withContext(Dispatchers.IO) {
            notification.loadIcon()
        }
        return listOf(
            NotificationItem(
                host,
                notification,
                entry,
                icon,
                NotificationFilter(requesterKey.launcher, requesterKey.entry, 0),
                false,
                true
            )
        )
    }

    override fun isActive(key: BatchEvent): Boolean {
        when (key) {
            BatchEvent.NOTIFICATION_ENABLE_DOTS -> {
                // Active when dots are on, the badging setting exists at this SDK level, the
                // secure notification_badging value is not 1 (a missing value counts as 1) and
                // access exists.
                return dotsEnabled && SdkLevels.hasBadgingSetting &&
                    Settings.Secure.getInt(launcher.context.contentResolver, "notification_badging", 1) != 1 &&
                    hasNotificationAccess()
            }
            BatchEvent.NOTIFICATION_NO_PERMISSION -> {
                return dotsEnabled && !hasNotificationAccess()
            }
            // Needs listenerBroken together with a false shouldHideDots, which requires no service
            // instance, dots on and the component in the secure setting.
            BatchEvent.NOTIFICATION_LISTENER_BROKEN -> {
                return listenerBroken && !shouldHideDots()
            }
            else -> {
                // Any event other than the three handled here throws.
                throw SwitchCaseException(key)
            }
        }
    }


    /**
     * An item whose info is not a LauncherEntry is returned unchanged. A WrappedItem is unwrapped
     * first, so any new wrapper holds the inner item and not the earlier wrapper.
     */
    fun wrapItem(itemContext: ScrollbarHost, item: GroupItem): GroupItem {
        val groupEntry = item.info as? LauncherEntry ?: return item
        val dot = findGroupDot(groupEntry)
        val unwrapped = if (item is WrappedItem) item.unwrap() else item
        val drawer = itemContext.appRegistry.getDrawer(groupEntry, true)
        if (drawer != null) {
            // Pairs each other ActivityEntry in the drawer with its dot; the group's own key is
            // skipped, so its dot is passed only as the separate dot argument.
            val members = drawer.entries.mapNotNull { entry ->
                if (entry !is ActivityEntry) {
                    null
                } else {
                    val entryDot = findGroupDot(entry)
                    if ((entryDot == null) || entry.key == groupEntry.key) {
                        null
                    } else {
                        entry to entryDot
                    }
                }
            }
            // Order of preference: a DotGroupItem when other drawer entries have dots, then a
            // DottedItem for the group's own dot, else the bare unwrapped item.
            if (members.isNotEmpty()) {
                return if (unwrapped is StyledItem) {
                    DotGroupItem(itemContext, unwrapped, dot, members, unwrapped.style, unwrapped.styleValue)
                } else {
                    DotGroupItem(itemContext, unwrapped, dot, members, ItemStyle.NONE, 0)
                }
            }
        }
        if (dot != null) {
            // A StyledItem passes on its style and value; any other item gets ItemStyle.NONE and
            // 0.
            return if (unwrapped is StyledItem) {
                DottedItem(itemContext, unwrapped, dot, unwrapped.style, unwrapped.styleValue)
            } else {
                DottedItem(itemContext, unwrapped, dot, ItemStyle.NONE, 0)
            }
        }
        return unwrapped
    }

    /**
     * Returns null when the entry is not an ActivityEntry, dots are off, no state exists, or
     * dotState.first is at or below IMPORTANCE_MIN. loadItems uses IMPORTANCE_NONE instead, so a
     * notification with importance IMPORTANCE_MIN (1) can appear in the list without giving a dot.
     */
    fun findGroupDot(entry: LauncherEntry): NotificationEntry? {
        if (entry !is ActivityEntry) return null
        val dotState = getDotState(entry.key)
        val dot = if (dotState != null) dotState.first else null
        return if (dot == null || dot.importance <= NotificationManager.IMPORTANCE_MIN) null else dot
    }

    /**
     * Each call creates a new ItemsBuilder, so every card click and dialog gets its own builder.
     */
    fun createDialogRequest(): ItemsBuilder {
        return ItemsBuilder(this, launcher)
    }

    fun showDotsDialog() {
        val request = createDialogRequest()
        request.launcher.dialogManager.showDialog(DotsDialogFactory(request))
    }

    /**
     * Maps each of the three events to an ActionCard with its title, button text, icon and click
     * action; each click lambda ends with Unit to match the handler's return type.
     */
    override fun buildCard(key: BatchEvent, owner: ActionCard.CardActionHandler): ActionCard {
        return when (key) {
            BatchEvent.NOTIFICATION_ENABLE_DOTS -> {
                ActionCard(
                    owner, R.string.notification_dots_enable_title_long, null, R.string.button_enable, null, R.drawable.ic_switch_on_24dp, null, null,
                    { _, _ ->
                        val request = createDialogRequest()
                        request.launcher.dialogManager.showDialog(EnableDotsDialogFactory(request))
                        Unit
                    }, 212
                )
            }
            BatchEvent.NOTIFICATION_NO_PERMISSION -> {
                ActionCard(
                    owner, R.string.notification_onboarding_title, null, R.string.button_great, null, R.drawable.ic_message_24dp, null, null,
                    { _, _ ->
                        showDotsDialog()
                        Unit
                    }, 212
                )
            }
            BatchEvent.NOTIFICATION_LISTENER_BROKEN -> {
                ActionCard(
                    owner, R.string.dialog_notifications_broken_title, null, R.string.dialog_notifications_broken_info_button, null, R.drawable.ic_message_24dp, null, null,
                    { _, _ ->
                        val request = createDialogRequest()
                        // This card calls showDots(true) on a new builder and does not go through
                        // the dialog manager.
                        request.showDots(true)
                        Unit
                    }, 212
                )
            }
            else -> {
                throw SwitchCaseException(key)
            }
        }
    }

    /**
     * Reacts only to the dots key: re-reads dotsEnabled, refreshes all three events, re-checks the
     * listener binding, then replays dots for the current snapshot if the service is running.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == "dralalio.launcher.key.NOTIFICATION_DOTS") {
            dotsEnabled = readDotsPref()
            val eventBus = launcher.subscriptionTracker
            eventBus.updateSubscription(BatchEvent.NOTIFICATION_NO_PERMISSION, this)
            eventBus.updateSubscription(BatchEvent.NOTIFICATION_ENABLE_DOTS, this)
            eventBus.updateSubscription(BatchEvent.NOTIFICATION_LISTENER_BROKEN, this)
            refreshListenerBinding()
            val notifications = NotificationListener.getInstance()?.notifications
            if (notifications != null) {
                notifyAllDots(notifications)
            }
        }
    }

    fun setDotsEnabled(registrar: ServiceRegistrar, enabled: Boolean) {
        PrefsWriter.write(prefs, "dralalio.launcher.key.NOTIFICATION_DOTS", enabled)
        // The update checker is scheduled right after the write; the preference listener
        // registered in init picks up the changed key.
        registrar.updateChecker.schedule(16L, true)
    }

    /**
     * Returns null whenever dotsEnabled is false, so turning dots off hides them from every reader
     * without clearing the snapshot.
     */
    fun getDotState(key: BatchKey): DotState? {
        if (!dotsEnabled) {
            return null
        }
        val snapshot = NotificationListener.getInstance()?.notifications
        return snapshot?.notifications?.get(key)
    }

    /**
     * True if any one holds: a service instance exists, dots are off, or the component is missing
     * from the secure setting; refreshListenerBinding goes on to rebind only when all three are
     * false.
     */
    fun shouldHideDots(): Boolean {
        return NotificationListener.getInstance() != null ||
            !dotsEnabled ||
            !isListenerEnabledInSettings()
    }

    /**
     * Turns the dots on and, while the launcher has no notification access, asks for it.
     */
    fun enable() {
        PrefsWriter.write(prefs, "dralalio.launcher.key.NOTIFICATION_DOTS", true)
        if (!hasNotificationAccess()) {
            showDotsDialog()
        }
    }

    fun readDotsPref(): Boolean {
        // Defaults to false, so dots stay off until the key is written.
        return prefs.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false)
    }

    /**
     * Searches the secure setting's text for the component in both its long and short flattened
     * forms; a null setting counts as not enabled.
     */
    fun isListenerEnabledInSettings(): Boolean {
        val componentName = ComponentName(launcher.context, NotificationListener::class.java)
        val enabledListeners = Settings.Secure.getString(launcher.context.contentResolver, "enabled_notification_listeners")
        return enabledListeners != null && (enabledListeners.contains(componentName.flattenToString()) ||
            enabledListeners.contains(componentName.flattenToShortString()))
    }

    companion object
}

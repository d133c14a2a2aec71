/*
 * Snoozes incoming notifications that qualify for a batch and keeps one summary notification, id
 * -1, that first shows when the batch will arrive and then, once the computed batch time has
 * passed, shows that it has arrived and opens BatchedNotificationsActivity when tapped.
 * handleNotification is the entry point: the constructor runs it over all loaded notifications,
 * and reprocessBatch runs it again whenever a batching preference or the batch group changes.
 * collectNotifications reads the currently snoozed notifications back and splits them into batched
 * and held ones. The instance shares summaryShown, audibleSummary, pendingKeys, batch and
 * heldNotifications across these paths, and release must be called to unregister the two listeners
 * that init registers.
 */
package app.core

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.notification.batching.BatchedNotificationsActivity
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.ActionCard as NotificationCard
import app.core.ItemBase as GroupMember
import app.core.NotificationGroupListener as BatchObserver
import app.core.SubscriptionTracker as EventBus

/**
 * Holds notifications back in a batch.
 *
 * Which notifications get batched is decided in [shouldBatch]. A batched notification is
 * snoozed, and a summary notification tells the user when the batch arrives.
 * Tapping the arrived summary opens [BatchedNotificationsActivity].
 */
@TargetApi(Build.VERSION_CODES.O)
class NotificationBatcher(
    private val notificationService: NotificationListener,
    val context: Context,
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
    private val store: NotificationStore,
    private val formatter: TimeFormatter,
    private val registry: AppRegistry,
    private val repository: NotificationRepository,
    private val eventBus: EventBus,
    checkOnStart: Boolean
) : BatchObserver, SharedPreferences.OnSharedPreferenceChangeListener, ListItemBase(intArrayOf(BATCH_GROUP_TYPE)) {

    /**
     * onBatched is called after handleNotification has snoozed a notification, and onUnbatched
     * after holdNotification has taken one out of the batch.
     */
    interface BatchListener {
        fun onBatched(notification: LauncherNotification)
        fun onUnbatched(notification: LauncherNotification)
    }

    /**
     * Batch keys that have already re-posted the arrived summary since the last cancelBatch, so a
     * second notification with the same key does not post it again.
     */
    private val pendingKeys = mutableListOf<BatchKey>()
    /**
     * Set by postSummary and cleared by cancelBatch; together with audibleSummary it decides
     * isActive and which summary variant handleNotification posts.
     */
    var summaryShown = false
    var audibleSummary = false // currently shown summary is audible
    var listener: BatchListener? = null

    /**
     * The sorted batched list from the last collectNotifications call; holdNotification searches
     * it for group summaries, and it stays empty until that call has run.
     */
    private var batch: List<LauncherNotification> = emptyList()

    private val channelHelper = ChannelHelper(context)
    private val batchGroup = registry.batch
    /**
     * Must be declared after batchGroup, because collectKeys reads batchGroup and property
     * initializers run in declaration order; shouldBatch tests membership here, and onAppsChanged
     * refreshes it.
     */
    private var batchedKeys = collectKeys()
    /**
     * silentBatching defaults to false and excludeConversations to true; onSharedPreferenceChanged
     * re-reads both.
     */
    private var silentBatching =
        prefs.getBoolean("dralalio.launcher.key.BATCH_SILENT_NOTIFICATIONS", false)
    private var excludeConversations =
        prefs.getBoolean("dralalio.launcher.key.EXCLUDE_CONVERSATIONS_FROM_BATCH", true)

    /**
     * Notifications taken out of the batch, either urgent ones from collectNotifications or ones
     * passed to holdNotification; handleNotification cancels a re-posted copy whose `when` has not
     * changed.
     */
    private val heldNotifications = mutableListOf<LauncherNotification>()

    init {
        // Resetting the check time here makes computeBatchTime count from this start.
        if (checkOnStart) {
            saveLastCheckTime()
        }

        val notifications = notificationService.repository.loadAll()

        // launch does not block, so the synchronous handleNotification loop below may run before
        // heldNotifications has been filled.
        scope.launch {
            val active = withContext(Dispatchers.IO) {
                collectNotifications()
            }
            heldNotifications.addAll(active.urgent)
            // The clock variant is posted only when snoozed batched notifications exist and no
            // summary is already shown.
            if (active.batched.isNotEmpty() && !summaryShown) {
                postSummary(audible = true, text = null)
            }
        }

        notifications.forEach { handleNotification(it) }

        registry.listListeners.add(this)
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * In debug builds with active set, this cancels the summary and re-snoozes every batched
     * notification for 1 ms, which brings them back almost at once. Unregistering both listeners
     * happens on every call.
     */
    fun release(active: Boolean) {
        if (active && AppConfig.DEBUG) {
            cancelBatch()
            scope.launch {
                val batched = withContext(Dispatchers.IO) {
                    collectNotifications().batched
                }
                batched.forEach {
                    notificationService.snoozeNotification(it.key, 1)
                }
            }
        }

        registry.listListeners.remove(this)
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Returns null once the batch time has passed. For example, with a batch time of 16:00 and a
     * current time of 14:00, it returns the arrives-at string formatted with 16:00.
     */
    fun getSummaryText(): String? {
        val now = System.currentTimeMillis()
        val batchTime = computeBatchTime(now)

        if (now > batchTime) return null

        val formattedTime: CharSequence = formatter.format(batchTime)
        return context.getString(R.string.notification_summary_arrives_at, formattedTime)
    }

    /**
     * Active only while the arrived variant is shown. require throws IllegalArgumentException for
     * any other event.
     */
    override fun isActive(event: BatchEvent): Boolean {
        require(event == BatchEvent.NOTIFICATION_BATCH_ARRIVED)

        return summaryShown && !audibleSummary
    }

    class CollectResult(val batched: List<LauncherNotification>, val urgent: List<LauncherNotification>)

    /**
     * Does blocking store lookups, which is why callers run it on Dispatchers.IO. The summary
     * posted by this class is skipped. A notification with a stored record gets a ranking rebuilt
     * from that record, and one without gets a default Ranking. The call also replaces the batch
     * field.
     */
    fun collectNotifications(): CollectResult {
        val active = notificationService.fetchSnoozedNotifications()
        if (active.isEmpty()) return CollectResult(emptyList(), emptyList())

        val batched = mutableListOf<LauncherNotification>()
        val urgent = mutableListOf<LauncherNotification>()
        for (statusBarNotification in active) {
            if (isOwnSummary(statusBarNotification)) continue

            var storedFlag: Int? = null
            // A failed lookup is logged and treated as having no record, so that notification ends
            // up in batched.
            val storedNotification = try {
                store.findByKey(statusBarNotification.key)
            } catch (e: Exception) {
                ErrorLogger.log(e, null)
                null
            }

            val rankingInfo: RankingInfo
            if (storedNotification != null) {
                storedFlag = storedNotification.state
                // Only channelId, assistantImportance, valid, smartActions and smartReplies reach
                // the real RankingInfo; the helper at the end of the file drops the other
                // arguments.
                rankingInfo = RankingInfo(
                    valid = true,
                    isCall = false,
                    isConversation = true,
                    channelId = storedNotification.channelId,
                    overrideCategory = storedNotification.category,
                    isTextChanged = storedNotification.template,
                    isAppImportanceLocked = (storedNotification.flags and 0x40) == 0x40,
                    assistantImportance = storedNotification.importance ?: 0,
                    smartActions = emptyList(),
                    smartReplies = emptyList(),
                    extras = storedNotification.extra
                )
            } else {
                rankingInfo = RankingInfo(statusBarNotification, NotificationListenerService.Ranking())
            }

            val notification = LauncherNotification(context, statusBarNotification, rankingInfo, isPeek = true)
            // A null storedFlag, meaning no record, falls to else. For example, a stored state of
            // -2 with postTime 1000 and `when` 1000 goes to urgent, while the same record against
            // `when` 2000 goes to batched.
            when (storedFlag) {
                -3, -2, -1 -> {
                    // Held before and not posted again since
                    if (storedNotification!!.postTime == statusBarNotification.notification.`when`) {
                        urgent.add(notification)
                    } else {
                        batched.add(notification)
                    }
                }
                else -> {
                    batched.add(notification)
                }
            }
        }

        /**
         * Sorted by LauncherNotification's natural order before it is stored as batch.
         */
        batched.sort()
        batch = batched

        return CollectResult(batched, urgent)
    }

    /**
     * Id -1 is the id postSummary posts and cancelBatch cancels. Package and user must match as
     * well.
     */
    fun isOwnSummary(sbn: StatusBarNotification): Boolean {
        if (sbn.id != -1) return false
        if (sbn.packageName != "dralalio.launcher") return false
        if (sbn.user != Process.myUserHandle()) return false
        return true
    }

    /**
     * Exclusions are checked in order and the first match returns false. With silentBatching on, a
     * low-importance notification that is not a conversation is batched even if its app is not in
     * batchedKeys. Otherwise only apps listed in the batch group are batched.
     */
    fun shouldBatch(notification: LauncherNotification): Boolean {
        // Conversations stay out of the batch when the user asked for it
        if (notification.isConversation && excludeConversations) return false

        if (!notification.isClearable) return false

        // Silent ones only go to the silent batching rule below
        if (notification.isSilent() && !silentBatching) return false

        // Ignored packages
        if (notification.packageName in ignoredPackages) return false

        // Ignored categories
        val category = notification.category
        if (category != null && category in ignoredCategories) return false

        // IMPORTANCE_LOW and every lower importance pass this test.
        if (silentBatching && notification.importance <= NotificationManager.IMPORTANCE_LOW && !notification.isConversation) {
            return true
        }

        return notification.resolveBatchKey(repository) in batchedKeys
    }

    /**
     * apply writes to disk asynchronously, but later reads through prefs see the new value at
     * once.
     */
    fun saveLastCheckTime() {
        val now = System.currentTimeMillis()

        val editor = prefs.edit()
        editor.putLong("dralalio.launcher.key.LAST_NOTIFICATION_BATCH_CHECK_TIME", now)
        editor.apply()
    }

    /**
     * Cancels summary id -1 with a null tag. It also notifies eventBus so the card's isActive is
     * checked again, and clears pendingKeys so the next batched key can re-post the summary.
     */
    fun cancelBatch() {
        channelHelper.manager.cancel(null, -1)

        summaryShown = false
        eventBus.updateSubscription(BatchEvent.NOTIFICATION_BATCH_ARRIVED, this)
        pendingKeys.clear()
    }

    /**
     * The channel is created again on every call with the same id "batch_reminder".
     */
    fun postSummary(audible: Boolean, text: CharSequence?) {
        val name = context.getString(R.string.notification_summary)
        val channel = NotificationChannel("batch_reminder", name, NotificationManager.IMPORTANCE_DEFAULT)
        channel.setShowBadge(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelHelper.manager.createNotificationChannel(channel)
        }

        val builder = NotificationBuilder(context, "batch_reminder")

        if (audible) {
            // getSummaryText returns null once the batch time has passed, which leaves this
            // ongoing variant without content text.
            val summaryText = getSummaryText()

            builder.notification.icon = R.drawable.ic_clock_niagara_mid_blue
            builder.setContentText(summaryText)

            builder.isOngoing = true
            builder.autoCancel = false
        } else {
            // The arrived variant sets `when` to the batch time, cancels itself on tap, and opens
            // the activity in a new, cleared task. The fixed request code 0 means every post
            // reuses the same PendingIntent.
            builder.notification.icon = R.drawable.ic_inbox_niagara_mid_blue
            builder.setContentText(context.getText(R.string.notification_summary_arrived))

            val now = System.currentTimeMillis()
            val batchTime = computeBatchTime(now)
            builder.notification.`when` = batchTime

            builder.autoCancel = true

            val showIntent = Intent(context, BatchedNotificationsActivity::class.java)
            showIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            builder.contentIntent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_IMMUTABLE)
        }
        builder.contentTitle = NotificationBuilder.limitLength(text)

        // FLAG_ONLY_ALERT_ONCE keeps re-posts under id -1 from alerting again. These flags apply
        // to both variants.
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true)
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true)
        builder.priority = Notification.PRIORITY_HIGH
        builder.category = Notification.CATEGORY_REMINDER
        builder.showWhen = false // hide the timestamp
        builder.visibility = Notification.VISIBILITY_PRIVATE
        builder.color = ColorResolver.resolve(context, R.color.niagara_mid_blue)

        val notification = builder.build()
        val extras = notification.extras
        // When the built extras ask for the side channel, the notification is queued there and the
        // direct post is cancelled. Otherwise it is posted under id -1.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            channelHelper.enqueue(
                ChannelHelper.SideChannelNotification(channelHelper.context.packageName, -1, null, notification)
            )
            channelHelper.manager.cancel(null, -1)
        } else {
            channelHelper.manager.notify(null, -1, notification)
        }
        // The state is updated on both paths, and eventBus then re-checks isActive.
        summaryShown = true
        audibleSummary = audible
        eventBus.updateSubscription(BatchEvent.NOTIFICATION_BATCH_ARRIVED, this)
    }

    /**
     * Returns true only when the notification was taken, either cancelled as a held re-post or
     * snoozed into the batch. The summary path always returns false.
     */
    fun handleNotification(notification: LauncherNotification): Boolean {
        // Handle the summary notification
        if (isOwnSummary(notification.statusBarNotification)) {
            val now = System.currentTimeMillis()
            val batchTime = computeBatchTime(now)
            // While the batch is not due, the summary snoozes itself until the batch time so it
            // reappears then. For example, at 10:15 with a batch time of 12:00, it is snoozed for
            // 6,300,000 ms. When it reappears and the clock variant is still shown, it is swapped
            // for the arrived variant.
            if (batchTime > now) {
                // The batch is not due yet
                val key = notification.key
                notificationService.snoozeNotification(key, batchTime - now)
            } else {
                if (audibleSummary) {
                    cancelBatch()

                    scope.launch {
                        postSummary(audible = false, text = null)
                    }
                }
            }

            return false
        }

        // Matching uses LauncherNotification's equals. A held entry is removed either way, but
        // only an unchanged `when` cancels the notification; a changed one goes on through normal
        // batching.
        val index = heldNotifications.indexOf(notification)
        if (index != -1) {
            val held = heldNotifications.removeAt(index)
            if (held.notification.`when` == notification.notification.`when`) {
                notificationService.cancelNotification(held.key)
                return true
            }
        }

        if (!shouldBatch(notification)) return false

        try {
            val key = notification.key
            // The snooze uses the fixed SNOOZE_DURATION and is not tied to the batch time.
            notificationService.snoozeNotification(key, SNOOZE_DURATION)
            notificationService.setCancelReason(notification, -4)

            // While the arrived variant is shown, each new batch key re-posts it once. Otherwise
            // the clock variant is posted again for every batched notification.
            if (summaryShown && !audibleSummary) {
                if (notification.batchKey !in pendingKeys) {
                    pendingKeys.add(notification.batchKey)
                    scope.launch {
                        postSummary(audible = false, text = null)
                    }
                }
            } else {
                postSummary(audible = true, text = null)
            }
        } catch (e: Exception) {
            // A failure in snoozing or posting is logged and returns false, and the listener is
            // not called.
            ErrorLogger.log(e, null)
            return false
        }

        listener?.onBatched(notification)

        return true
    }

    override fun buildCard(
        event: BatchEvent,
        handler: NotificationCard.CardActionHandler
    ): NotificationCard {
        require(event == BatchEvent.NOTIFICATION_BATCH_ARRIVED)

        // On click, the sheet is loaded before it is shown, both in one coroutine.
        return NotificationCard(
            handler,
            R.string.notification_summary_arrived, null,
            R.string.button_show, null,
            R.drawable.ic_inbox_niagara_mid_blue, null, null,
            { card, _ ->
                scope.launch {
                    card.loadBatchSheet()
                    card.showBatchSheet()
                }
            }, 212
        )
    }

    /**
     * Re-runs the current rules over all loaded notifications. In debug builds it then collects
     * the old batch, cancels the summary, and snoozes each batched notification for 1 ms, all
     * inside a coroutine that the loop does not wait for.
     */
    fun reprocessBatch() {
        val notifications = notificationService.repository.loadAll()

        notifications.forEach {
            handleNotification(it)
        }

        if (AppConfig.DEBUG) {
            scope.launch {
                val oldBatched = withContext(Dispatchers.IO) {
                    collectNotifications()
                }.batched

                cancelBatch()

                oldBatched.forEach {
                    notificationService.snoozeNotification(it.key, 1)
                }
            }
        }
    }

    /**
     * Only the two batching keys react, and each one re-reads its value from prefs rather than
     * from the parameter before reprocessing.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "dralalio.launcher.key.BATCH_SILENT_NOTIFICATIONS") {
            silentBatching = prefs.getBoolean("dralalio.launcher.key.BATCH_SILENT_NOTIFICATIONS", false)
            reprocessBatch()

        } else if (key == "dralalio.launcher.key.EXCLUDE_CONVERSATIONS_FROM_BATCH") {
            excludeConversations =
                prefs.getBoolean("dralalio.launcher.key.EXCLUDE_CONVERSATIONS_FROM_BATCH", true)
            reprocessBatch()
        }
    }

    fun holdNotification(notification: LauncherNotification, urgent: Boolean) {
        // A reason of -1 marks an urgent hold and -2 any other hold. The notification is added to
        // heldNotifications so a later re-post with the same `when` gets cancelled.
        val reason = if (urgent) -1 else -2
        notificationService.setCancelReason(notification, reason)
        heldNotifications.add(notification)

        if (AppConfig.DEBUG) {
            notificationService.snoozeNotification(notification.key, 1)
        }
        listener?.onUnbatched(notification)

        // If the group summary is the only other item of this group in the batch, hold it as well
        if (!urgent && notification.groupKey != null && !notification.isGroupSummary) {
            val batchKey = notification.batchKey
            val groupKey = notification.groupKey
            val sameGroup = batch.filter { it.batchKey == batchKey && it != notification && it.groupKey == groupKey }
            sameGroup.singleOrNull()?.let {
                if (it.isGroupSummary) {
                    holdNotification(it, false)
                }
            }
        }
    }

    fun onBatchChanged(added: List<GroupMember>, removed: List<GroupMember>, modified: List<GroupMember>) {
        // no op
    }

    override fun onAppsChanged(
        group: BatchGroup,
        added: List<GroupMember>,
        removed: List<GroupMember>,
        modified: Collection<GroupMember>,
        addedToBatch: Collection<GroupMember>,
        removedFromBatch: Boolean
    ) {
        // Changes to other groups are ignored; for the batch group, keys are refreshed before
        // reprocessing.
        if (group != batchGroup) return

        batchedKeys = collectKeys()
        reprocessBatch()
    }

    fun collectKeys(): Set<BatchKey> {
        // Duplicate keys collapse into one entry.
        return batchGroup.items.map { it.batchKey }.toSet()
    }

    /**
     * The default of now means that an equal value is treated as no stored time, and a fresh one
     * is saved. Calendar uses the default time zone. For example, a check at 9:40 gives 16:40,
     * rounded down to 16:00, and a check at 9:10 gives 15:10, rounded down to 15:00. The result
     * therefore lies between 5.5 and 6.5 hours after the check.
     */
    fun computeBatchTime(now: Long): Long {
        val lastCheckTime =
            prefs.getLong("dralalio.launcher.key.LAST_NOTIFICATION_BATCH_CHECK_TIME", now)

        // No check time stored yet: store the current one
        if (lastCheckTime == now) {
            saveLastCheckTime()
        }

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = lastCheckTime
        // Six hours after the last check, seven from the half hour on
        calendar.add(Calendar.HOUR_OF_DAY, if (calendar.get(Calendar.MINUTE) >= 30) 7 else 6)

        // Round down to the hour
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }

    companion object {
        // The list type of the batch group, as BatchGroup.type
        const val BATCH_GROUP_TYPE = 12

        /**
         * Debug builds snooze for 24 hours, and other builds for 6 hours, which is 21,600,000 ms.
         */
        private val SNOOZE_DURATION = if (AppConfig.DEBUG) {
            AlarmManager.INTERVAL_DAY // Snooze for a long day
        } else {
            AlarmManager.INTERVAL_HOUR * 6
        }
        /**
         * The launcher's own package is listed, so its notifications are never batched.
         */
        private val ignoredPackages = setOf(
            "dralalio.launcher",
            "com.android.systemui",
            "android"
        )
        private val ignoredCategories = setOf(
            Notification.CATEGORY_ALARM,
            Notification.CATEGORY_CALL,
            Notification.CATEGORY_TRANSPORT,
            Notification.CATEGORY_SYSTEM
        )
    }
}

/**
 * Unclearable notifications are never batched; shouldBatch rejects them early.
 */
private val LauncherNotification.isClearable: Boolean
    get() = statusBarNotification.isClearable

/**
 * The key the batch settings list the notification's app under: its package and user.
 */
private fun LauncherNotification.resolveBatchKey(profiles: NotificationRepository): BatchKey = batchKey

/**
 * A ranking rebuilt from a stored record. RankingInfo has no place for the call, conversation,
 * category override, text change, importance lock and extras, so they are left out.
 */
private fun RankingInfo(
    valid: Boolean,
    isCall: Boolean,
    isConversation: Boolean,
    channelId: String?,
    overrideCategory: String?,
    isTextChanged: Boolean,
    isAppImportanceLocked: Boolean,
    assistantImportance: Int,
    smartActions: List<Notification.Action>,
    smartReplies: List<CharSequence>,
    extras: Bundle?
): RankingInfo = RankingInfo(channelId, null, assistantImportance, 0, valid, false, null, smartActions, smartReplies)

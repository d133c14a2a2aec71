package dralalio.launcher.notification

import android.app.Notification
import android.content.ComponentName
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.core.AppDependencies
import app.core.BatchKey
import app.core.DotSnapshot
import app.core.DotState
import app.core.DotTracker
import app.core.ErrorLogger
import app.core.LauncherNotification
import app.core.MediaSessionTracker
import app.core.NotificationBatcher
import app.core.NotificationEntry
import app.core.NotificationStore
import app.core.RankingInfo
import app.core.TimeFormatter
import dralalio.launcher.core.LauncherApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The notification listener the system binds once the user grants notification access. It keeps
 * the posted notifications by package and user in [notifications] and tells [dots] which of them
 * changed; the one connected instance is found through [getInstance].
 */
class NotificationListener : NotificationListenerService() {

    interface Listener : DotSnapshot.Listener, DotTracker.Listener {
        fun onListenerConnected(snapshot: DotSnapshot)
    }

    @JvmField
    val notifications = DotSnapshot()

    @JvmField
    val dots = DotTracker()

    /**
     * The media session playing now, as the notifications show it. One tracker serves every
     * connection, so its listeners stay registered while the listener is not bound.
     */
    @JvmField
    val mediaSessionTracker = mediaSessions

    /** The component the system has bound; null while the listener is not connected. */
    @JvmField
    var connection: ComponentName? = null

    /**
     * Holds back the notifications of the apps chosen for batching; built when the listener
     * connects (API 26 and later, where notifications can be snoozed), null otherwise.
     */
    @JvmField
    var batcher: NotificationBatcher? = null

    // The batcher's coroutines, ended when the listener disconnects
    private var batcherScope: CoroutineScope? = null

    /** The notifications shown now, as the launcher models them. */
    @JvmField
    val repository = Repository()

    inner class Repository {
        fun loadAll(): List<LauncherNotification> {
            val rankingMap = currentRanking
            return fetchActiveNotifications().map { create(it, rankingMap) }
        }

        fun create(sbn: StatusBarNotification, rankingMap: RankingMap?): LauncherNotification {
            val ranking = Ranking()
            if (rankingMap != null) {
                rankingMap.getRanking(sbn.key, ranking)
            }
            return LauncherNotification(this@NotificationListener, sbn, RankingInfo(sbn, ranking))
        }
    }

    /**
     * Sends this listener's notifications and dot changes to [listener], and tells a newly
     * registered one about the connection when the system has already bound this service.
     */
    fun register(listener: Listener) {
        val isNew = notifications.listener !== listener || dots.callback !== listener
        notifications.listener = listener
        dots.callback = listener
        if (isNew && connection != null) {
            listener.onListenerConnected(notifications)
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        connection = ComponentName(this, NotificationListener::class.java)
        instance = this
        refresh(currentRanking)
        listener?.let { register(it) }
        startBatcher()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        stopBatcher()
        mediaSessionTracker.setActiveSession(null)
        connection = null
        if (instance === this) {
            instance = null
        }
        dots.dispatch(notifications.update(emptyMap()))
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        val batcher = batcher
        if (sbn != null && batcher != null) {
            batcher.handleNotification(repository.create(sbn, rankingMap))
        }
        refresh(rankingMap)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, rankingMap: RankingMap?, reason: Int) {
        // A notification gone for good, not snoozed into the batch, leaves no record behind.
        if (sbn != null && reason != REASON_SNOOZED) {
            store.remove(sbn.key)
        }
        super.onNotificationRemoved(sbn, rankingMap, reason)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        refresh(rankingMap)
    }

    override fun onNotificationRankingUpdate(rankingMap: RankingMap?) {
        refresh(rankingMap)
    }

    /**
     * Reads every notification again from an empty state, so each dot is reported afresh.
     */
    fun reinitialize() {
        dots.dispatch(notifications.update(emptyMap()))
        refresh(currentRanking)
    }

    /**
     * The notifications the system shows now; empty when the listener is not bound or the system
     * refuses the call.
     */
    fun fetchActiveNotifications(): Array<StatusBarNotification> {
        return try {
            activeNotifications ?: emptyArray()
        } catch (e: Exception) {
            ErrorLogger.log(e, null)
            emptyArray()
        }
    }

    /**
     * The notifications snoozed now, the batch among them; empty when the listener is not bound,
     * the platform has no snoozing or the system refuses the call.
     */
    fun fetchSnoozedNotifications(): Array<StatusBarNotification> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return emptyArray()
        }
        return try {
            snoozedNotifications ?: emptyArray()
        } catch (e: Exception) {
            ErrorLogger.log(e, null)
            emptyArray()
        }
    }

    /**
     * Records why the launcher took [notification] away (batched, held), also in the store the
     * batch reads back.
     */
    fun setCancelReason(notification: LauncherNotification, reason: Int) {
        notification.setCancelReason(reason)
        store.save(notification)
    }

    private fun startBatcher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || batcher != null) {
            return
        }
        val services = try {
            LauncherApplication.get(this)
        } catch (e: Exception) {
            // Not started by the launcher's own application, or before it has its services
            ErrorLogger.log(e, null)
            return
        }
        val scope = MainScope()
        batcherScope = scope
        batcher = NotificationBatcher(
            this,
            services.context,
            services.preferences,
            scope,
            store,
            TimeFormatter(services.context),
            services.appRegistry,
            services.userProfiles,
            services.eventBus,
            false
        )
    }

    private fun stopBatcher() {
        batcher?.release(false)
        batcher = null
        batcherScope?.cancel()
        batcherScope = null
    }

    /**
     * Reads the notifications of one package and user again; the dots of other keys stay as they
     * are.
     */
    fun handleBatch(key: BatchKey) {
        if (connection == null) {
            return
        }
        val states = HashMap(notifications.notifications)
        val entries = collect(currentRanking)[key]
        if (entries == null) {
            states.remove(key)
        } else {
            states[key] = DotState(entries)
        }
        dots.dispatch(notifications.update(states))
    }

    private fun refresh(rankingMap: RankingMap?) {
        if (connection == null) {
            return
        }
        val states = HashMap<BatchKey, DotState>()
        for ((key, entries) in collect(rankingMap)) {
            states[key] = DotState(entries)
        }
        dots.dispatch(notifications.update(states))
        updateMediaSession(rankingMap)
    }

    /**
     * Finds the media session among the notifications shown (one that plays before a paused one,
     * else the first) and tells the tracker when the session or its notification changed. The same
     * session keeps its token object, which the home card compares by reference.
     */
    private fun updateMediaSession(rankingMap: RankingMap?) {
        var chosen: StatusBarNotification? = null
        var chosenToken: MediaSession.Token? = null
        var chosenPlaying = false
        for (sbn in fetchActiveNotifications()) {
            val token = sbn.notification.extras.getParcelable<MediaSession.Token>(Notification.EXTRA_MEDIA_SESSION)
                ?: continue
            val playing = try {
                MediaController(this, token).playbackState?.state == PlaybackState.STATE_PLAYING
            } catch (e: RuntimeException) {
                // A session that went away meanwhile
                false
            }
            if (chosen == null || (playing && !chosenPlaying)) {
                chosen = sbn
                chosenToken = token
                chosenPlaying = playing
            }
        }
        val active = mediaSessionTracker.activeSession
        if (chosen == null || chosenToken == null) {
            if (active != null) {
                mediaSessionTracker.setActiveSession(null)
            }
            return
        }
        var token: MediaSession.Token = chosenToken
        if (active != null && active.token == token) {
            val shown = active.notification.statusBarNotification
            if (shown.key == chosen.key && shown.postTime == chosen.postTime) {
                return
            }
            token = active.token
        }
        mediaSessionTracker.setActiveSession(
            MediaSessionTracker.Session(MediaController(this, token), repository.create(chosen, rankingMap))
        )
    }

    private fun collect(rankingMap: RankingMap?): Map<BatchKey, List<NotificationEntry>> {
        val ranking = Ranking()
        val grouped = HashMap<BatchKey, MutableList<NotificationEntry>>()
        for (sbn in fetchActiveNotifications()) {
            // Without a ranking the importance is unknown and counts as the default.
            val importance = if (rankingMap != null && rankingMap.getRanking(sbn.key, ranking)) {
                ranking.importance
            } else {
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            }
            val entry = NotificationEntry(this, sbn, importance)
            grouped.getOrPut(entry.batchKey) { ArrayList() }.add(entry)
        }
        return grouped
    }

    companion object {
        /** The dots controller, registered with whichever instance connects. */
        @JvmStatic
        var listener: Listener? = null

        @Volatile
        private var instance: NotificationListener? = null

        // Outlives the connections, so a reconnected batch still knows its held notifications
        private val store = NotificationStore()

        /** The media session tracker of every connection (see [mediaSessionTracker]). */
        @JvmField
        val mediaSessions = MediaSessionTracker()

        @JvmStatic
        fun getInstance(): NotificationListener? = instance
    }
}

package dralalio.launcher.notification

import android.content.ComponentName
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.core.BatchKey
import app.core.DotSnapshot
import app.core.DotState
import app.core.DotTracker
import app.core.ErrorLogger
import app.core.NotificationEntry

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

    /** The component the system has bound; null while the listener is not connected. */
    @JvmField
    var connection: ComponentName? = null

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
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        connection = null
        if (instance === this) {
            instance = null
        }
        dots.dispatch(notifications.update(emptyMap()))
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?, rankingMap: RankingMap?) {
        refresh(rankingMap)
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

        @JvmStatic
        fun getInstance(): NotificationListener? = instance

        @JvmStatic
        fun lookup(): NotificationListener? = instance

        @JvmStatic
        fun current(): NotificationListener? = instance
    }
}

package app.core

import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

/**
 * What the launcher last did with each notification it took away (batched, held), by key, with
 * what a ranking needs to be rebuilt. The batch reads it back to tell held notifications from
 * batched ones.
 */
class NotificationStore {
    private val records = ConcurrentHashMap<String, StoredNotification>()

    fun findByKey(key: String): StoredNotification? = records[key]

    /**
     * Records the notification under its cancel reason; one without a reason is not recorded.
     */
    fun save(notification: LauncherNotification) {
        val state = notification.cancelReason ?: return
        records[notification.key] = StoredNotification(
            notification.key,
            state,
            notification.ranking.channelId,
            notification.category,
            notification.template != null,
            notification.notification.flags,
            notification.importance,
            notification.extras,
            // The notification's own time, so a repost with a new time is told apart
            notification.notification.`when`
        )
    }

    fun remove(key: String) {
        records.remove(key)
    }
}

/**
 * One record of [NotificationStore]: the cancel reason as [state] (-1 to -3 held, -4 batched).
 */
class StoredNotification(
    @JvmField val key: String,
    @JvmField val state: Int,
    @JvmField val channelId: String?,
    @JvmField val category: String?,
    @JvmField val template: Boolean,
    @JvmField val flags: Int,
    @JvmField val importance: Int?,
    @JvmField val extra: Bundle?,
    @JvmField val postTime: Long
)

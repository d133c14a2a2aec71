package app.core

import android.app.Notification
import android.content.Context
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification

/**
 * One posted notification as the dots see it: its package and user, the importance of its channel
 * and whether it is a group summary.
 */
class NotificationEntry(val context: Context, val sbn: StatusBarNotification, val importance: Int) {
    val key: String
        get() = sbn.key

    val packageName: String
        get() = sbn.packageName

    val batchKey = BatchKey(sbn.packageName, sbn.user)

    val postTime: Long
        get() = sbn.postTime

    val isGroupSummary: Boolean =
        sbn.notification.group != null && sbn.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0

    /**
     * The large icon when the notification has one, else its small icon; null when the posting
     * app's resources cannot give either.
     */
    fun loadIcon(): Drawable? {
        val notification = sbn.notification
        return try {
            notification.getLargeIcon()?.loadDrawable(context) ?: notification.smallIcon?.loadDrawable(context)
        } catch (e: Exception) {
            null
        }
    }
}

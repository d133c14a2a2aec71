package app.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Posts and cancels the launcher's own notifications the way NotificationManagerCompat does:
 * [manager] for the direct calls, [enqueue] for a notification that asks for the support side
 * channel.
 */
class ChannelHelper(@JvmField val context: Context) {

    @JvmField
    val manager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Hands the notification to NotificationManagerCompat, which queues it for the side channel
     * service of its package.
     */
    fun enqueue(task: SideChannelNotification) {
        NotificationManagerCompat.from(context).notify(task.tag, task.id, task.notification)
    }

    /** A notification waiting for the side channel (NotificationManagerCompat's NotifyTask). */
    class SideChannelNotification(
        @JvmField val packageName: String,
        @JvmField val id: Int,
        @JvmField val tag: String?,
        @JvmField val notification: Notification
    )
}

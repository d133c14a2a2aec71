package app.core

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * Collects a notification of the launcher's own and builds it with NotificationCompat.Builder:
 * the small icon, time and flags go on [notification], the rest into the properties.
 */
class NotificationBuilder(private val context: Context, private val channelId: String) {

    /** Holds the small icon, the time and the flags until [build]. */
    @JvmField
    val notification = Notification()

    private var contentText: CharSequence? = null

    var contentTitle: CharSequence? = null
    var contentIntent: PendingIntent? = null
    var priority: Int = NotificationCompat.PRIORITY_DEFAULT
    var category: String? = null
    var showWhen: Boolean = true
    var visibility: Int = NotificationCompat.VISIBILITY_PRIVATE
    var color: Int = NotificationCompat.COLOR_DEFAULT

    var isOngoing: Boolean
        get() = notification.flags and Notification.FLAG_ONGOING_EVENT != 0
        set(value) = setFlag(Notification.FLAG_ONGOING_EVENT, value)

    var autoCancel: Boolean
        get() = notification.flags and Notification.FLAG_AUTO_CANCEL != 0
        set(value) = setFlag(Notification.FLAG_AUTO_CANCEL, value)

    fun setContentText(text: CharSequence?) {
        contentText = limitLength(text)
    }

    fun setFlag(mask: Int, value: Boolean) {
        notification.flags = if (value) {
            notification.flags or mask
        } else {
            notification.flags and mask.inv()
        }
    }

    fun build(): Notification {
        val built = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(notification.icon)
            .setWhen(notification.`when`)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setPriority(priority)
            .setCategory(category)
            .setShowWhen(showWhen)
            .setVisibility(visibility)
            .setColor(color)
            .build()
        // The ongoing, auto-cancel and alert-once flags are set here rather than through the
        // builder.
        built.flags = built.flags or notification.flags
        return built
    }

    companion object {
        // NotificationCompat.Builder's limit, MAX_CHARSEQUENCE_LENGTH
        private const val MAX_LENGTH = 5 * 1024

        /**
         * Cuts a text to the length NotificationCompat.Builder keeps (its limitCharSequenceLength,
         * which is protected).
         */
        @JvmStatic
        fun limitLength(text: CharSequence?): CharSequence? {
            if (text == null) return null
            return if (text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
        }
    }
}

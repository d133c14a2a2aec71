package app.core

import android.app.Notification
import android.text.format.DateUtils

/**
 * The texts a notification shows, read once from its extras: the header (its sub text), the title
 * and the text (the expanded forms when the app gives them), and the time since it was posted,
 * which [subtextProvider] reads afresh on each bind.
 */
class NotificationStyleData(notification: LauncherNotification) {
    fun interface SubtextProvider {
        fun getText(): String?
    }

    val header: CharSequence? = notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)

    @JvmField
    val title: CharSequence? = notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
        ?: notification.extras.getCharSequence(Notification.EXTRA_TITLE)

    val text: CharSequence = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
        ?: notification.extras.getCharSequence(Notification.EXTRA_TEXT)
        ?: ""

    /** The compact (collapsed) title, for when the expanded title is empty. */
    @JvmField
    val compactTitle: CharSequence? = notification.extras.getCharSequence(Notification.EXTRA_TITLE)

    /** Null when the notification does not show its time. */
    val subtextProvider: SubtextProvider? =
        if (notification.extras.getBoolean(Notification.EXTRA_SHOW_WHEN, true) && notification.notification.`when` != 0L) {
            val time = notification.notification.`when`
            SubtextProvider {
                DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString()
            }
        } else {
            null
        }

    /** The last provider text and the subtext built from it. */
    var cachedSubtextSource: String? = null
    var cachedSubtext: String? = null
}

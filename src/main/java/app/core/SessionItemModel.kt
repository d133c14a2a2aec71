package app.core

import android.app.Notification

/**
 * A row of an app's pop-up for a shortcut that has a notification ([dot]), such as a
 * conversation: its label is followed by the notification's title.
 */
class SessionItemModel(
    host: ScrollbarHost,
    source: LauncherEntry,
    item: LauncherEntry,
    @JvmField val dot: NotificationEntry,
    index: Int,
    locked: Boolean,
) : DefaultItemModel(host, source, item, index, locked) {

    override val label: CharSequence
        get() {
            val title = dot.sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE)
            return if (title.isNullOrEmpty()) super.label else "${super.label} · $title"
        }
}

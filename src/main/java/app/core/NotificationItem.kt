package app.core

import android.graphics.drawable.Drawable

/**
 * One notification of an entry, as a row of the entry's pop-up: its [icon], the [key] that names
 * the row, and whether the title is shown ([showTitle], set when it is the only row).
 */
class NotificationItem(
    val host: ScrollbarHost,
    val notification: NotificationEntry,
    val entry: LauncherEntry,
    val icon: Drawable?,
    val key: NotificationFilter,
    val expanded: Boolean,
    val showTitle: Boolean
)

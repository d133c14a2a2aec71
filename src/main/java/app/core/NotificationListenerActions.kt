package app.core

import android.app.Notification
import android.service.notification.StatusBarNotification
import dralalio.launcher.notification.NotificationListener

/**
 * The group summary the app posted together with [notification]; null when there is none.
 */
fun NotificationListener.findSummary(notification: LauncherNotification): StatusBarNotification? {
    val group = notification.groupKey ?: return null
    return fetchActiveNotifications().firstOrNull {
        it.packageName == notification.packageName && it.user == notification.statusBarNotification.user &&
            it.notification.group == group && it.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0 &&
            it.key != notification.key
    }
}

/**
 * A cancel the system refused: the recorded reason is dropped, so a later cancel records its own,
 * and the notification's dots are read again.
 */
fun NotificationListener.onCancelFailed(notification: LauncherNotification, error: Throwable?) {
    notification.cancelReason = null
    notification.cancelTime = null
    handleBatch(notification.batchKey)
}

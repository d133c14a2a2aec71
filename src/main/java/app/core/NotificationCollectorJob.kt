/*
 * Hands a batch key to the notification listener, doing nothing if there is none.
 */
package app.core

import dralalio.launcher.notification.NotificationListener

suspend fun NotificationCollectorJob(key: BatchKey) {
    val listener = NotificationListener.getInstance()
    listener?.handleBatch(key)
}

package app.core

import android.app.Notification
import android.content.Context
import android.service.notification.StatusBarNotification
import android.util.Log
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Looks into the notifications the listener service holds: the snoozed ones and debug dumps. */
class NotificationTools(val controller: AppDependencies) {

    /** A dialog listing the snoozed notifications, or saying there are none. */
    fun createSnoozedDialog(): ConfirmableAction = ConfirmableAction(controller.context, true) {
        val snoozed = try {
            NotificationListener.getInstance()?.snoozedNotifications.orEmpty()
        } catch (e: SecurityException) {
            emptyArray()
        }
        val text = if (snoozed.isEmpty()) {
            controller.context.getString(R.string.dialog_snoozed_empty)
        } else {
            snoozed.joinToString("\n") { NotificationLog.describe(it) }
        }
        it.createTextDialog(controller.context.getText(R.string.dialog_snoozed_title), text)
    }

    fun debugTools() = NotificationDebugTools(controller, this)
}

/** Debug output about the notifications. */
class NotificationDebugTools(val controller: AppDependencies, val notifications: NotificationTools?) {
    val context: Context get() = controller.context

    /** Logs the extras of every active notification. */
    suspend fun dumpNotificationExtras(services: AppDependencies) = withContext(Dispatchers.Default) {
        val listener = NotificationListener.getInstance()
        if (listener == null) {
            Log.d(TAG, "No notification listener connected")
            return@withContext
        }
        for (sbn in listener.fetchActiveNotifications()) {
            val extras = sbn.notification.extras
            Log.d(TAG, sbn.key + ": " + extras.keySet().joinToString { key -> "$key=${extras.get(key)}" })
        }
    }

    companion object {
        private const val TAG = "NotificationDebug"
    }
}

/** A text log of the notifications the [listener] holds now, one line each. */
class NotificationLog(val context: Context, val listener: NotificationListener) {
    val text: String = listener.fetchActiveNotifications().let { active ->
        if (active.isEmpty()) "-" else active.joinToString("\n") { describe(it) }
    }

    companion object {
        fun describe(sbn: StatusBarNotification): String {
            val title = sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE)
            return "${sbn.packageName} [${sbn.key}] ${title ?: ""} (posted ${sbn.postTime})"
        }
    }
}

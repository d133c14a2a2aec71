package app.core

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * The action of a notification that takes a typed reply: its free-form input and up to three
 * ready answers ([choices]).
 */
class ReplyAction(
    @JvmField val notification: LauncherNotification,
    @JvmField val actionInfo: NotificationActionInfo,
    @JvmField val action: Notification.Action,
    @JvmField val intent: PendingIntent,
    @JvmField val remoteInput: RemoteInput,
    @JvmField val choices: List<CharSequence>
) {
    /** Sends the reply through the notification's action, as the notification's app expects it. */
    fun send(context: Context, text: CharSequence) {
        val fillIn = Intent()
        val results = Bundle().apply { putCharSequence(remoteInput.resultKey, text) }
        RemoteInput.addResultsToIntent(arrayOf(remoteInput), fillIn, results)
        intent.send(context, 0, fillIn)
    }
}

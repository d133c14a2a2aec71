package app.core

import android.app.PendingIntent
import android.view.View

/**
 * A tap on one of a notification's action chips: sends the action's intent, and takes the
 * notification away afterwards when it cancels itself on use.
 */
class ActionChipClickListener(
    @JvmField val notification: LauncherNotification,
    @JvmField val services: ScrollbarHost,
    @JvmField val sharedState: NotificationSnapshot,
    @JvmField val action: NotificationActionInfo
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = action.pendingIntent ?: return
        try {
            intent.send(view.context, 0, null, null, null, null, Animations.getOptions(view))
        } catch (e: PendingIntent.CanceledException) {
            showToastFor(view)
            return
        }
        if (notification.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) {
            notification.cancelNotification(services, if (notification.isPeek) -3 else -6)
        }
    }

    private fun showToastFor(view: View) {
        ToastUtils.showToast(view.context, dralalio.launcher.R.string.error_app_not_available, view.context, 0)
    }
}

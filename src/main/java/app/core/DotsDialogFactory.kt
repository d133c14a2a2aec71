package app.core

import android.content.Intent
import android.provider.Settings
import dralalio.launcher.R

/**
 * Asks for notification access, or, when the listener is [ItemsBuilder.broken], explains how to
 * reconnect it; the button opens the system's notification access screen.
 */
class DotsDialogFactory(val request: ItemsBuilder) : ConfirmableAction(request.launcher.context, true, { builder ->
    builder.setTitle(if (request.broken) R.string.dialog_notifications_broken_title else R.string.notification_access_title)
    ConfirmableAction.Builder.setMessage(
        builder,
        if (request.broken) R.string.dialog_notifications_broken_message else R.string.notification_access_message,
        false, 2
    )
    ConfirmableAction.Builder.`setButtons$default`(builder, R.string.button_open_settings, 0, 0, { _: SimpleDialogSheet, _: android.view.View? ->
        openSettings(request, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        Unit
    }, 6)
    builder.setButtonAction(R.string.button_cancel, null)
    Unit
})

/**
 * Starts a system settings screen, falling back to the main settings screen where the device has
 * none for [intent].
 */
fun openSettings(request: ItemsBuilder, intent: Intent) {
    val context = request.launcher.context
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        try {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (fallbackError: Exception) {
            ErrorLogger.log(fallbackError, null)
        }
    }
}

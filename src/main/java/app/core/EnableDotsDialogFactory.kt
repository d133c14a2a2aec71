package app.core

import android.content.Intent
import dralalio.launcher.R

/**
 * Asks the user to turn on notification dots in the system settings, which the launcher's dots
 * follow; the button opens the system's notification settings.
 */
class EnableDotsDialogFactory(val request: ItemsBuilder) : ConfirmableAction(request.launcher.context, true, { builder ->
    builder.setTitle(R.string.notification_dots_enable_title_long)
    ConfirmableAction.Builder.setMessage(builder, R.string.notification_dots_enable_message, false, 2)
    ConfirmableAction.Builder.`setButtons$default`(builder, R.string.button_open_settings, 0, 0, { _: SimpleDialogSheet, _: android.view.View? ->
        openSettings(request, Intent("android.settings.NOTIFICATION_SETTINGS"))
        Unit
    }, 6)
    builder.setButtonAction(R.string.button_cancel, null)
    Unit
})

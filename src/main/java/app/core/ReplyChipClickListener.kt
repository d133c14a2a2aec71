package app.core

import android.app.PendingIntent
import android.view.View
import android.widget.TextView
import android.widget.Toast

/**
 * A tap on a ready answer of a notification: sends the chip's text as the reply.
 */
class ReplyChipClickListener(
    @JvmField val services: ScrollbarHost,
    @JvmField val replyAction: ReplyAction?,
    @JvmField val chip: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        val action = replyAction ?: return
        try {
            action.send(view.context, chip.text)
        } catch (e: PendingIntent.CanceledException) {
            ToastUtils.showToast(view.context, dralalio.launcher.R.string.error_app_not_available, view.context, Toast.LENGTH_SHORT)
        }
    }
}

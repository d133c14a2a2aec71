package app.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import dralalio.launcher.R

/**
 * An action that copies the given text to the clipboard.
 */
class CopyTextAction(private val text: String) : Function2<SimpleDialogSheet, View, Unit> {

	/**
	 * The text is both the clip label and its content; a toast confirms the copy.
	 */
	override fun invoke(dialog: SimpleDialogSheet, button: View) {
		val context = dialog.activity
		@Suppress("SpellCheckingInspection")
		val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

		// Set the text in the clipboard.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text))

		Toast.makeText(context, R.string.dialog_debug_copied_text_confirmation, Toast.LENGTH_SHORT).show()
	}
}

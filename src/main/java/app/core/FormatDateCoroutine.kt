package app.core

import dralalio.launcher.R
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine to load and format the purchase date in a background thread.
 */
class FormatDateCoroutine(private val target: LifecycleTarget) {
	// suspend fun to make this work as a coroutine
	suspend fun formatDate() {
		// Loads off the main thread, then resumes on the caller's context to update the view.
		val date = withContext(Dispatchers.IO) {
			loadDate(target.featureManager)
		}
		// With no date, nothing is shown and dateShown stays false.
		if (date != null) {
			var dateStr: String? = null
			try {
				dateStr = SimpleDateFormat.getDateInstance().format(date)
			}
			catch (e: IllegalArgumentException) {
				// On failure dateStr stays null, and the text is still set.
				ErrorLogger.log(e, "Cannot format $date")
			}
			target.textView.text = target.context.getString(R.string.purchase_pro_date, dateStr)
			target.dateShown = true
		}
	}
}

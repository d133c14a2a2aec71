/*
 * Reads the activity sessions stored for the past 24 hours on the IO dispatcher, turns each into a
 * line of short date, medium time, type, whole seconds and any extra text, and shows the joined
 * lines in a text dialog from the main thread.
 */
package app.core

import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** The recognised activity sessions of the last day, shown as a log to copy. */
class ActivityLog(val controller: AppDependencies) {
    suspend fun show() {
        val end = System.currentTimeMillis()
        val sessions = withContext(Dispatchers.IO) {
            controller.database.activity().list(end - TimeUnit.DAYS.toMillis(1), end)
        }
        val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
        // With no sessions the text is "-" rather than empty, so the dialog still has a body.
        val text = if (sessions.isEmpty()) "-" else sessions.joinToString("\n") {
            "${format.format(Date(it.timestamp))} type ${it.type}, ${TimeUnit.MILLISECONDS.toSeconds(it.duration)} s" +
                (it.extra?.let { extra -> " $extra" } ?: "")
        }
        val title = controller.context.getText(R.string.dialog_activity_log_title)
        withContext(Dispatchers.Main) {
            controller.dialogManager.show { createTextDialog(title, text) }
        }
    }
}

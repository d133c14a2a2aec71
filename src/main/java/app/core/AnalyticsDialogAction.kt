/*
 * Reads the title from the host's context, waits for the analytics message, then passes both to
 * DialogManager.show inside a DebugCopyDialogLambda builder.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.dialog.DialogManager

/** Shows the analytics dialog with the message fetched from analytics. */
internal class AnalyticsDialogAction(
    private val host: SearchCommands
) {
    suspend fun run() {
        val title = host.context.getText(R.string.dialog_analytics_title)
        // Suspends here, so the dialog opens only once the message has arrived.
        val message = host.dependencies.analytics.fetchMessage()
        DialogManager.show(
            host.dependencies.dialogManager,
            false,
            false,
            DebugCopyDialogLambda(title, message) as ConfirmableAction.Builder.() -> Unit,
            3
        )
    }
}

/*
 * Loads the stored orders on the IO dispatcher, joins their descriptions with blank lines between
 * them, and shows that text in a dialog through the feature manager's dialog manager.
 */
package app.core

import android.app.Activity
import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the known orders (the purchases FeatureManager loads) as a debug dialog.
 */
class DebugOrderDialog(
    private val activity: Activity,
    private val featureManager: FeatureManager,
) {
    suspend fun showDialog() {
        val dialogTitle = activity.getString(R.string.dialog_debug_order_id)
        // Only the load and formatting leave the caller's thread; withContext returns to the
        // caller's context before the dialog is shown.
        val textOrders = withContext(Dispatchers.IO) {
            val list = featureManager.itemSource.load()
            // An empty list yields an empty string, so the dialog still opens with no body.
            list.joinToString("\n\n") { it.describe() }
        }
        featureManager.dependencies.dialogManager.show {
            createTextDialog(dialogTitle, textOrders)
        }
    }
}

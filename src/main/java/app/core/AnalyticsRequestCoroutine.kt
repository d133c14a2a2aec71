package app.core

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.util.HttpException
import dralalio.launcher.util.ServerConnectionException
import kotlinx.coroutines.launch

private suspend fun analyticsRequestCoroutine(usageSurveyManager: UsageSurveyManager, dialog: SimpleDialogSheet, view: View) {
		val componentManager = usageSurveyManager.store
		val dialogManager = componentManager.dialogManager
		
		try {
			// Request the takeout and get URL to result
			val url = usageSurveyManager.requestTakeout().takeoutUrl
			
			dialogManager.show {
				// A null or empty URL counts as nothing processed, not as an error.
				if (url != null && url.isNotEmpty()) {
					title = R.string.analytics_request_data_successful_title
					message = R.string.analytics_request_data_successful_summary
					button(R.string.dialog_notifications_broken_button_link, onClick = LinkOpener(url))
					buttonAction(R.string.button_cancel, null)
				} else {
					title = R.string.analytics_request_data
					message = R.string.analytics_request_data_nothing_processed
					button(R.string.button_okay)
				}
			}
		} catch (e: ServerConnectionException) {
			dialogManager.show {
				title = R.string.analytics_request_data
				
				val noNetwork = !componentManager.networkMonitor.isOnline()
				
				// Grab message depending on exception details
				val message = when {
					// A missing network takes precedence over every detail of the exception.
					noNetwork -> R.string.error_no_network
					// A 404 means no data has been processed yet, so it gets the same message as
					// an empty URL.
					e is HttpException && e.statusCode == 404 -> R.string.analytics_request_data_nothing_processed
					e.isConnectionError -> R.string.error_no_server_connection
					else -> R.string.error_unknown
				}
				
				// Report errors that are not connection failures
				if (!e.isConnectionError)
					e.reportError()
				
				this.message = message
				
				// Decide on a single or two buttons, depending on whether the system reports
				// no network connectivity
				if (noNetwork) {
					button(R.string.error_no_network_button, onClick = NoNetworkAction)
					buttonAction(R.string.button_cancel, null)
				} else
					button(R.string.button_okay)
			}
		}
	}

/**
 * The takeout dialog: what the request does, and the button that asks for the data shared so
 * far; analyticsRequestCoroutine shows the answer.
 */
fun UsageSurveyManager.showTakeoutDialog() {
	val usageSurveyManager = this
	store.dialogManager.show {
		title = R.string.analytics_request_data
		message = R.string.analytics_request_data_message
		button(R.string.analytics_request_data_button) { dialog, view ->
			store.launch { analyticsRequestCoroutine(usageSurveyManager, dialog, view) }
		}
		buttonAction(R.string.button_cancel, null)
	}
}

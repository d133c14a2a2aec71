/*
 * Shows a duration on a text view: fades it in, writes hours and minutes, fades it out, waits two
 * seconds, then dismisses the parent's dialog action.
 */
package app.core

import android.text.format.DateUtils
import android.widget.TextView
import dralalio.launcher.R
import kotlinx.coroutines.delay

private suspend inline fun AppDependencies.updateDuration(
	view: TextView,
	holder: SimpleDialogSheet,
	durationMs: Long,
	parentHolder: ConfirmableAction.Builder
) {
	ViewAnimations.fadeIn(view).awaitEnd()
	holder.activity.resources.let { resources ->
		val hours = (durationMs / DateUtils.HOUR_IN_MILLIS).toInt()
		// Minutes are the remainder within the hour and seconds are dropped, so 5,430,000 ms gives
		// 1 hour and 30 minutes.
		val minutes = ((durationMs % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS).toInt()
		view.text = resources.getQuantityString(R.plurals.duration_hours_shortest, hours, hours) + " " + resources.getQuantityString(R.plurals.duration_minutes_shortest, minutes, minutes)
		ViewAnimations.fadeOut(view, 300).awaitEnd()
		delay(2000)
		dialogManager.tryDismiss(parentHolder.action, false)
	}
}

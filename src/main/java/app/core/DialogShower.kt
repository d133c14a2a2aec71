package app.core

import android.Manifest
import android.view.View
import dralalio.launcher.R
import java.lang.ref.WeakReference
import dralalio.launcher.dialog.DialogManager
import kotlinx.coroutines.launch

/**
 * The weather location dialog (opened by DialogAction): the weather follows where the device is;
 * the button asks for the location permission, and once it is granted confirms the current
 * location as the weather's.
 */
class DialogShower(
	private val host: WeatherSettings,
	private val activityRef: WeakReference<BaseLauncherActivity>
) : (ConfirmableAction.Builder) -> Unit {

	override fun invoke(builder: ConfirmableAction.Builder) {
		builder.setTitle(R.string.dialog_weather_location_title)
		ConfirmableAction.Builder.setMessage(builder, R.string.dialog_weather_location_message, false, 2)
		ConfirmableAction.Builder.`setButtons$default`(builder, R.string.weather_use_current_location, 0, 0, { sheet: SimpleDialogSheet, _: View ->
			DismissAction(sheet).run()
			// The request waits for the activity; without one there is nobody to ask.
			activityRef.get()?.launch {
				when (host.config.workScheduler.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
					PermissionResult.GRANTED ->
						DialogManager.show(host.scope.scrimView, false, false, PermissionDialogAction(host, activityRef, host.isEnabled), 3)
					PermissionResult.DENIED -> {}
					PermissionResult.SHOW_RATIONALE -> host.config.workScheduler.showRationale(host.config,
						Manifest.permission.ACCESS_FINE_LOCATION, R.string.dialog_permission_required_location_weather)
				}
			}
			Unit
		}, 6)
	}
}

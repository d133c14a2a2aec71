package app.core

import dralalio.launcher.R
import java.lang.ref.WeakReference

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun requestLocationPermission(
	host: WeatherSettings,
	contextRef: WeakReference<BaseLauncherActivity>,
	dialogEnabled: Boolean
) {
	// Only the granted case shows the confirm dialog. A denial shows nothing, and the rationale
	// case explains the need instead.
	val result = host.dependencies.workScheduler.requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
	when (result) {
		PermissionResult.GRANTED -> {
			host.dependencies.dialogManager.show(
				init = PermissionDialogAction(host, contextRef, dialogEnabled)
			)
		}
		PermissionResult.DENIED -> {}
		PermissionResult.SHOW_RATIONALE -> {
			host.dependencies.workScheduler.showRationale(
				host.dependencies,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				R.string.dialog_permission_required_location_weather
			)
		}
	}
}

/**
 * The weather follows where the device is: asks for the location permission, and once it is
 * granted confirms that (PermissionDialogAction), turning the weather on when it was off.
 */
suspend fun WeatherSettings.useCurrentLocation(contextRef: WeakReference<BaseLauncherActivity>) =
	requestLocationPermission(this, contextRef, isEnabled())

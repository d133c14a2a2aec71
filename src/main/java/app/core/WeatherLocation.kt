package app.core

import android.location.Address
import android.location.Geocoder
import android.view.View
import dralalio.launcher.R
import java.lang.ref.WeakReference
import java.util.Locale

/** A place on the earth, in degrees. */
data class GeoPoint(val latitude: Float, val longitude: Float)

/**
 * The place at the point as the geocoder names it; without a geocoder, or when it fails or knows
 * no place there, an address that holds only the coordinates.
 */
fun WeatherSettings.reverseGeocode(latitude: Float, longitude: Float): Address {
	val fallback = Address(Locale.getDefault()).also {
		it.latitude = latitude.toDouble()
		it.longitude = longitude.toDouble()
	}
	if (!Geocoder.isPresent()) {
		return fallback
	}
	return try {
		@Suppress("DEPRECATION")
		Geocoder(dependencies.context, Locale.getDefault())
			.getFromLocation(latitude.toDouble(), longitude.toDouble(), 1)
			?.firstOrNull() ?: fallback
	} catch (e: Exception) {
		GeocoderUtilsKt.logError(e, null, 0)
		fallback
	}
}

/** Keeps the chosen place as the weather's location and drops the forecast of the old one. */
fun WeatherSettings.setLocation(name: String?, point: GeoPoint) {
	dependencies.preferences.edit()
		.putString(WeatherSettings.KEY_LOCATION_NAME, name)
		.putFloat(WeatherSettings.KEY_LOCATION_LATITUDE, point.latitude)
		.putFloat(WeatherSettings.KEY_LOCATION_LONGITUDE, point.longitude)
		.apply()
	refreshWeather()
}

/**
 * The dialog that confirms a found place as the weather's location: its name (its coordinates
 * when it has none), and OK to keep it.
 */
class DialogCallback(
	private val address: Address,
	private val host: WeatherSettings,
	private val point: GeoPoint,
	private val hostRef: WeakReference<BaseLauncherActivity>
) : (ConfirmableAction.Builder) -> Unit {

	override fun invoke(builder: ConfirmableAction.Builder) {
		val name = GeocoderUtilsKt.getBestAddressName(address)
		builder.setTitle(R.string.dialog_weather_location_title)
		builder.messageText = if (name.isNullOrEmpty()) "${point.latitude}, ${point.longitude}" else name
		ConfirmableAction.Builder.`setButtons$default`(builder, R.string.button_okay, 0, 0, { sheet: SimpleDialogSheet, _: View ->
			host.setLocation(name, point)
			DismissAction(sheet).run()
		}, 6)
	}
}

/**
 * The dialog shown once the location permission is granted: the weather then follows where the
 * device is; OK turns the weather on when it was off.
 */
class PermissionDialogAction(
	private val host: WeatherSettings,
	private val contextRef: WeakReference<BaseLauncherActivity>,
	private val dialogEnabled: Boolean
) : (ConfirmableAction.Builder) -> Unit {

	override fun invoke(builder: ConfirmableAction.Builder) {
		builder.setTitle(R.string.dialog_weather_location_title)
		ConfirmableAction.Builder.setMessage(builder, R.string.dialog_weather_location_current, false, 2)
		ConfirmableAction.Builder.`setButtons$default`(builder, R.string.button_okay, 0, 0, { sheet: SimpleDialogSheet, _: View ->
			host.clearLocation()
			if (!dialogEnabled) {
				PrefsWriter.putBoolean(host.dependencies.preferences, WeatherSettings.KEY_ENABLED, true)
			}
			host.refreshWeather()
			DismissAction(sheet).run()
		}, 6)
	}
}

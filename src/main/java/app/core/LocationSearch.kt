/*
 * Resolves a weather location from a typed query or from a known point, then opens a confirmation
 * dialog. Geocoding runs on the IO dispatcher, and the dialog is shown back in the caller's
 * context. When a forward search fails or finds nothing, an error is set on the text field
 * instead.
 */
package app.core

import android.location.Address
import android.location.Geocoder
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogManager
import com.google.android.material.textfield.TextInputEditText
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.GeocoderUtilsKt.getBestAddressName

internal class LocationSearch(
	private val query: String,
	private val point: GeoPoint?,
	private val editText: TextInputEditText,
	private val dependencies: AppDependencies,
	private val host: WeatherSettings,
	private val hostRef: WeakReference<BaseLauncherActivity>
) {

	suspend operator fun invoke() {
		if (point == null) {
			val results = withContext(Dispatchers.IO) {
				Geocode(host, query).run()
			}
			showResults(results)
		} else {
			val address = withContext(Dispatchers.IO) {
				ReverseGeocode(host, point).run()
			}
			host.dependencies.dialogManager.show(init = DialogCallback(address, host, point, hostRef))
		}
	}

	private fun showResults(results: List<Address>?) {
		val hasResults = results?.isNotEmpty() == true
		// Checked in order: an empty query reports no results; a null list, meaning the lookup
		// threw, reports no network when a geocoder exists and an unknown error otherwise; an
		// empty list reports no results; any match clears the error.
		editText.error = when {
			query.isEmpty() -> dependencies.context.getText(R.string.dialog_weather_location_no_results)
			results == null -> dependencies.context.getText(
				if (Geocoder.isPresent()) {
					R.string.error_no_network
				} else {
					R.string.error_unknown
				}
			)
			!hasResults -> dependencies.context.getText(R.string.dialog_weather_location_no_results)
			else -> null
		}
		if (hasResults) {
			// Non-null here, because hasResults is true only for a non-empty list.
			val address = results!!.first()
			val point = GeoPoint(address.latitude.toFloat(), address.longitude.toFloat())
			host.dependencies.dialogManager.show(init = DialogCallback(address, host, point, hostRef))
		}
	}

	private class Geocode(private val host: WeatherSettings, private val query: String) {

		fun run(): List<Address>? {
			val geocoder = Geocoder(host.dependencies.context, Locale.getDefault())
			return try {
				// Keep only results with coordinates and a usable name
				geocoder.getFromLocationName(query, 3)
					?.filterTo(ArrayList()) {
						it.hasLatitude() && it.hasLongitude() && !getBestAddressName(it).isNullOrEmpty()
					}
			} catch (e: Exception) {
				// Any failure is logged and becomes null, which showResults treats differently
				// from an empty list.
				e.logError()
				null
			}
		}
	}

	private class ReverseGeocode(private val host: WeatherSettings, private val point: GeoPoint) {

		fun run(): Address = host.reverseGeocode(point.latitude, point.longitude)
	}
}

private fun Throwable.logError() = GeocoderUtilsKt.logError(this, null, 0)

package app.core

import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText
import dralalio.launcher.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * The weather location dialog (opened by DialogAction): a place searched by its name (the
 * keyboard's search key runs LocationSearch, whose find is then confirmed), or the button that
 * makes the weather follow where the device is.
 */
class DialogShower(
	private val host: WeatherSettings,
	private val activityRef: WeakReference<BaseLauncherActivity>
) : (ConfirmableAction.Builder) -> Unit {

	override fun invoke(builder: ConfirmableAction.Builder) {
		builder.setTitle(R.string.dialog_weather_location_title)
		ConfirmableAction.Builder.setMessage(builder, R.string.dialog_weather_location_message, false, 2)
		builder.layoutRes = R.layout.dialog_weather_location
		builder.contentFactory = { sheet: SimpleDialogSheet, content: View ->
			val field = content.findViewById<TextInputEditText>(R.id.location_search_text)!!
			field.setOnImeActionListener(EditorInfo.IME_ACTION_SEARCH) {
				sheet.scope.launch {
					LocationSearch(field.text?.toString()?.trim().orEmpty(), null, field, host.dependencies, host, activityRef)()
				}
			}
			Unit
		}
		ConfirmableAction.Builder.`setButtons$default`(builder, R.string.weather_use_current_location, 0, 0, { sheet: SimpleDialogSheet, _: View ->
			DismissAction(sheet).run()
			// The request waits for the activity; without one there is nobody to ask.
			activityRef.get()?.launch { host.useCurrentLocation(activityRef) }
			Unit
		}, 6)
	}
}

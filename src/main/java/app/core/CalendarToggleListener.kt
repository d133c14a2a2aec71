package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The switch of the calendar events on home: on asks for the calendar permission first
 * (CalendarPermissionCheck turns them on once it is granted), off turns them off.
 */
class CalendarToggleListener(private val settings: CalendarSettings) : (SimpleDialogSheet, Boolean) -> Unit {

    override fun invoke(sheet: SimpleDialogSheet, checked: Boolean) {
        val preferences = settings.dependencies.preferences
        if (checked) {
            val enabled = preferences.getBoolean(CalendarSettings.KEY_ENABLED, false)
            // The request waits for the answer, which may come after the sheet is gone.
            settings.dependencies.launch(Dispatchers.Main) { CalendarPermissionCheck(sheet, enabled, settings).run() }
        } else {
            PrefsWriter.putBoolean(preferences, CalendarSettings.KEY_ENABLED, false)
            settings.services.calendarEvents.refresh(0L, true)
        }
    }
}

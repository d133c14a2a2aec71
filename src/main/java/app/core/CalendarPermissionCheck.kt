/*
 * Asks for calendar read permission through the sheet's services. On a grant it switches the
 * calendar events preference on if needed, refreshes events and closes the sheet. On denial it
 * hands off to the settings handler and closes the sheet.
 */
package app.core

import android.Manifest

class CalendarPermissionCheck(private val sheet: SimpleDialogSheet, private val alreadyEnabled: Boolean, private val eventsHandler: CalendarSettings) {

    suspend fun run() {
        val result = sheet.services.workScheduler.requestPermission(Manifest.permission.READ_CALENDAR)
        // Results other than ordinals 0 and 2 do nothing and leave the sheet open.
        when (result.ordinal) {
            // Permission granted
            0 -> {
                // The preference is written only when the feature was not already on.
                if (!alreadyEnabled) {
                    PrefsWriter.putBoolean(eventsHandler.services.prefs,
                            "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true)
                }
                eventsHandler.services.calendarEvents.refresh(1L, true)
                sheet.dismissDialog()
            }
            2 -> {
                eventsHandler.onPermissionDenied()
                sheet.dismissDialog()
            }
        }
    }
}

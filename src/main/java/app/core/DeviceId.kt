package app.core

import android.content.SharedPreferences
import java.util.UUID

/**
 * The random id the usage reports are sent under: the one takeout asks by and opting out renews
 * (UsageReportUserId).
 */
class DeviceId(private val preferences: SharedPreferences) {
    val uuid: UUID
        get() = UUID.fromString(UsageReportUserId(preferences).value)
}

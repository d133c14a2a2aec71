package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.UUID

/**
 * The random id that usage reports and takeout requests are filed under. Generating a new one
 * cuts the link to what was sent before.
 */
class UsageReportUserId(private val preferences: SharedPreferences) {

    var value: String
        get() = preferences.getString(KEY, null) ?: generate().also { value = it }
        set(id) = preferences.edit { putString(KEY, id) }

    fun generate(): String = UUID.randomUUID().toString()

    override fun toString(): String = value

    companion object {
        private const val KEY = "dralalio.launcher.key.USAGE_REPORT_USER_ID"
    }
}

package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.UUID

/**
 * The random id of this installation, made on first use and kept in the preferences.
 */
class DeviceId(private val preferences: SharedPreferences) {
    val uuid: UUID
        get() = preferences.getString(KEY, null)?.let(UUID::fromString)
            ?: UUID.randomUUID().also { preferences.edit { putString(KEY, it.toString()) } }

    companion object {
        private const val KEY = "dralalio.launcher.key.DEVICE_ID"
    }
}

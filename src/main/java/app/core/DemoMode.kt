package app.core

import android.content.SharedPreferences

/** Demo mode: the home screen poses as the stored Android version; null is off. */
class DemoMode(val preferences: SharedPreferences) {
    var androidVersion: Int? =
        if (preferences.contains(KEY)) preferences.getInt(KEY, 0) else null

    /** Stores the version. */
    fun update() {
        val version = androidVersion
        preferences.edit().apply {
            if (version == null) remove(KEY) else putInt(KEY, version)
        }.apply()
    }

    companion object {
        const val KEY = "dralalio.launcher.key.DEMO_ANDROID_VERSION"
    }
}

package app.core

import android.content.SharedPreferences

/** Settings of locking the screen; the workaround locks through root instead of accessibility. */
class LockScreenSettings(val preferences: SharedPreferences) {
    val useWorkaround: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false)
}

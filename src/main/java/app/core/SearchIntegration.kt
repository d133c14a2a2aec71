package app.core

import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Sesame search integration on the home screen: on once home search is switched on and the
 * Sesame permission was asked for, as the settings' preferences say. Listeners hear each change.
 */
class SearchIntegration(@JvmField val settings: Settings) {

    class Settings(@JvmField val preferences: SharedPreferences)

    enum class Status {
        OFF,
        PERMISSION_PENDING,
        ON,
    }

    private var status = Status.OFF
    val listeners = CopyOnWriteArrayList<(Status) -> Unit>()

    init {
        updateState()
    }

    fun getStatus(): Status = status

    /** Reads the state again from the preferences. */
    fun updateState() {
        val preferences = settings.preferences
        status = when {
            !preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false) -> Status.OFF
            !preferences.getBoolean("dralalio.launcher.key.SESAME_PERMISSION_SEEN", false) -> Status.PERMISSION_PENDING
            else -> Status.ON
        }
    }

    fun notifyListeners() {
        val current = status
        listeners.forEach { it(current) }
    }
}

/** A view that shows the integration's state. */
interface IntegrationView {
    fun setStatus(status: SearchIntegration.Status)
    fun refresh()
}

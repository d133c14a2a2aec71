package app.core

import android.content.SharedPreferences
import dralalio.launcher.R
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import ninja.sesame.lib.bridge.v1.SesameFrontend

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

    /**
     * Turns home search on through the Sesame bridge, whose answer ([CompletionListener]) writes
     * the preferences and shows the new state in [view]; off is written at once.
     */
    fun setEnabled(enabled: Boolean, view: IntegrationView?) {
        if (enabled) {
            SesameFrontend.setIntegrationState(true, CompletionListener(true, this, WeakReference(view)))
        } else {
            settings.preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", false).apply()
            updateState()
            notifyListeners()
            view?.setStatus(status)
        }
    }
}

/** The settings row that turns home search on and off through [integration], showing its state. */
class HomeSearchPreference(private val integration: SearchIntegration) :
    PreferenceItem("dralalio.launcher.key.HOME_SEARCH"), IntegrationView {
    init {
        switchPrefs = integration.settings.preferences
        switchKey = key
        titleRes = R.string.pref_home_search
        setStatus(integration.getStatus())
    }

    override fun toggle() = integration.setEnabled(!isChecked(), this)

    override fun setStatus(status: SearchIntegration.Status) {
        summaryRes = if (status == SearchIntegration.Status.PERMISSION_PENDING) R.string.pref_home_search_pending else R.string.pref_home_search_summary
    }
}

/** A view that shows the integration's state. */
interface IntegrationView {
    fun setStatus(status: SearchIntegration.Status)
    fun refresh()
}

package app.core

/**
 * Hears that the launchable apps changed: those [installed] now, and the ones added ([updated]) and
 * [removed] since the last time.
 */
interface AppsChangeListener {
    fun onAppsChanged(installed: List<ActivityEntry>, updated: List<ActivityEntry>, removed: List<ActivityEntry>)
}

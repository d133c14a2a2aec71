package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The refreshes of a normal start that may wait: remote settings are switched on, the weather of
 * a user who turned it on is fetched again, and the app list is compared with the installed apps.
 */
class BackgroundRefresh(val app: ScrollbarHost) {

    suspend fun run() {
        app.analyticsService.enable()
        val weather = app.weatherSettings
        if (weather.isEnabled()) {
            weather.refresh()
        }
        withContext(Dispatchers.IO) {
            app.shortcutManager.refresh()
        }
    }
}

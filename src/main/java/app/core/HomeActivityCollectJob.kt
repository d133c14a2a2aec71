/*
 * Passes every value from the network monitor's connected flow to the widget controller.
 */
package app.core

import dralalio.launcher.ui.HomeActivity

suspend fun HomeActivityCollectJob(activity: HomeActivity) {
    activity.dependencies!!.networkMonitor.connected.collect { online ->
        activity.widgetController!!.setOnline(online)
    }
}

/*
 * Asks for the home activity to be recreated by emitting an event on the network monitor's
 * recreateHome flow.
 */
package app.core

suspend fun runRecreateHomeJob(app: ScrollbarHost) {
    app.networkMonitor.recreateHome.emit(HomeEvent.RECREATE_HOME_ACTIVITY)
}

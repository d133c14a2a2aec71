package app.core

import app.core.ScrollbarHost as AppComponent

suspend fun runRecreateHomeJob(app: AppComponent) {
    // The job ends only when the suspending emit returns.
    app.networkMonitor.recreateHome.emit(HomeEvent.RECREATE_HOME_ACTIVITY)
}

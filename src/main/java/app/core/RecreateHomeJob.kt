package app.core

suspend fun runRecreateHomeJob(app: AppComponent) {
    // The job ends only when the suspending emit returns.
    app.koinDelegate.networkMonitor.recreateHome.emit(HomeEvent.RECREATE_HOME_ACTIVITY)
}

package app.core

import kotlinx.coroutines.CoroutineScope

/** Asks the home screen to recreate its activity by emitting an event on the hub's event flow. */
internal class RecreateHomeCoroutine(
    private val theme: WallpaperTheme,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Being a suspend function on CoroutineScope lets an instance be passed straight to launch.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        theme.owner.networkMonitor.recreateHome.emit(HomeEvent.RECREATE_HOME_ACTIVITY)
    }
}

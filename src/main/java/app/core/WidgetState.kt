package app.core

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/** What the home screen shows; the search entries are 4 (loading) and 6 (results). */
enum class WidgetMode {
    NONE,
    HOME,
    HOME_SCREEN,
    TOOLBAR,
    SEARCH_LOADING,
    SEARCH_PERMISSION,
    SEARCH,
}

/** One state of the home screen, of one [mode]. */
open class ScreenState(val mode: WidgetMode)

/**
 * The home screen's current state and the states it moves between, with the search results
 * shown while searching. Observers hear each change.
 */
class WidgetState(val controller: AppDependencies) {
    var homeState: HomeState? = HomeState(controller)
    var homeScreenState: HomeScreenState? = HomeScreenState(controller)
    var current: ScreenState? = homeScreenState
        set(value) {
            field = value
            if (value != null) notifyChanged(value)
        }
    val results = SearchResultList()
    var toolbar: SearchToolbar? = SearchToolbar(controller)
    val observers = CopyOnWriteArrayList<(ScreenState) -> Unit>()

    fun currentMode(): WidgetMode = current?.mode ?: WidgetMode.NONE

    fun notifyChanged(state: ScreenState) = observers.forEach { it(state) }

    /** Leaves search for the home screen and drops its results. */
    fun closeSearch() {
        results.items = emptyList()
        current = homeScreenState ?: homeState
    }
}

/** The items the search list shows. */
class SearchResultList {
    @Volatile
    var items: List<HomeScreenItem> = emptyList()
}

/** Search opened while its sources are not ready; keeps the typed query until they are. */
class SearchLoadingState(val widgetState: WidgetState) : ScreenState(WidgetMode.SEARCH_LOADING) {
    var previousQuery: String? = null
    var query: String = ""

    /** Tells the observers the query changed. */
    fun refresh() = widgetState.notifyChanged(this)
}

/** Search with its sources ready: each query runs over [sources], through [filter], to [listener]. */
class SearchScreenState(
    val controller: ScrollbarHost,
    val sources: List<SearchSource>,
    val filter: SearchFilter,
    val listener: SearchResultsListener,
) : ScreenState(WidgetMode.SEARCH) {
    var query: String = ""
    val services: ScrollbarHost get() = controller

    /** The search of the last query, cancelled when a new one starts. */
    @Volatile
    var runningQuery: kotlinx.coroutines.Job? = null
}

/** The home list. */
class HomeState(val controller: AppDependencies) : ScreenState(WidgetMode.HOME) {
    /** Whether the launcher's own button takes the place of the Google button. */
    val niagaraButtonReplacesGoogle: Boolean
        get() = controller.preferences.getBoolean("dralalio.launcher.key.REPLACE_GOOGLE_WITH_NIAGARA_BUTTON", false)
}

/** The home screen with its floating button. */
class HomeScreenState(val controller: AppDependencies) : ScreenState(WidgetMode.HOME_SCREEN)

/** The search bar at the top of the home list ("KEY_TOOLBAR"), with the icon it shows when off. */
class SearchToolbar(val controller: AppDependencies) : ScreenState(WidgetMode.TOOLBAR) {
    var enabled: Boolean = controller.preferences.getBoolean("KEY_TOOLBAR", false)
    var icon: ResourceIcon? = null

    fun requireContext(): Context = controller.context
}

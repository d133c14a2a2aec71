package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Where search results come from (apps, shortcuts, ...). */
fun interface SearchSource {
    suspend fun search(query: String): List<HomeScreenItem>
}

/**
 * The search's one source: the apps launched lately while nothing is typed (RecentShortcutsLoader),
 * else the program's own apps and shortcuts that match, with what Sesame adds
 * (SearchResultsBuilder). Sesame's cached suggestions only come through its own app, which this
 * machine does not have, so the builder gets none.
 */
class SearchResultsSource(private val host: ScrollbarHost) : SearchSource {
    @Suppress("UNCHECKED_CAST")
    override suspend fun search(query: String): List<HomeScreenItem> = coroutineScope {
        val work: Any = if (query.isBlank()) {
            RecentShortcutsLoader(RecentAppsOwner(host), null)
        } else {
            SearchResultsBuilder(SearchContext(host, query), query, null, null)
        }
        (work as suspend CoroutineScope.() -> List<HomeScreenItem>).invoke(this)
    }
}

/** Which results are shown. */
fun interface SearchFilter {
    fun accept(item: HomeScreenItem): Boolean
}

/** Told the results of each query. */
fun interface SearchResultsListener {
    fun onResults(query: String, items: List<HomeScreenItem>)
}

/**
 * Runs one query: cancels the state's previous search, asks every source in turn off the main
 * thread, keeps what the filter accepts and, unless the query changed meanwhile, publishes the
 * results to the widget state and the listener.
 */
class SearchQueryExecutor(
    val controller: ScrollbarHost,
    val state: SearchScreenState,
    val themeProvider: TileStyleHolder,
    val sources: List<SearchSource>,
    val filter: SearchFilter,
    val query: String,
    val listener: SearchResultsListener,
) {
    init {
        state.runningQuery?.cancel()
        state.runningQuery = controller.launch(Dispatchers.Main) {
            val items = withContext(Dispatchers.Default) {
                val found = ArrayList<HomeScreenItem>()
                for (source in sources) {
                    if (!isActive) break
                    source.search(query).filterTo(found) { filter.accept(it) }
                }
                found
            }
            if (isActive && state.query == query) {
                controller.widgetState.results.items = items
                listener.onResults(query, items)
            }
        }
    }
}

package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Where search results come from (apps, shortcuts, ...). */
fun interface SearchSource {
    suspend fun search(query: String): List<SearchAdapter.ResultItem>
}

/** Which results are shown. */
fun interface SearchFilter {
    fun accept(item: SearchAdapter.ResultItem): Boolean
}

/** Told the results of each query. */
fun interface SearchResultsListener {
    fun onResults(query: String, items: List<SearchAdapter.ResultItem>)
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
        state.runningQuery = controller.launch {
            val items = withContext(Dispatchers.Default) {
                val found = ArrayList<SearchAdapter.ResultItem>()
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

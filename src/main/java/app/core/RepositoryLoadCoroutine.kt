package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

private suspend fun openEditor(detailsAdapter: DetailsAdapter, item: LauncherEntry) {
		val wallpaperManager = detailsAdapter.host.wallpaperManager
		// The fetch is started for the given item only; nothing is awaited or returned here.
		wallpaperManager.startFetch(item)
	}

/**
 * Opens the pop-up editor of an item, launched from Java. Only items with a pop-up of their own
 * (the app entries) have one; for others nothing opens.
 */
internal class RepositoryLoadCoroutine(
    private val detailsAdapter: DetailsAdapter,
    private val item: ItemBase,
    private val completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        ::load.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun load() {
        val entry = item as? LauncherEntry ?: return
        openEditor(detailsAdapter, entry)
    }
}

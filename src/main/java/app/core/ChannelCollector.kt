/*
 * Runs an item's data collection in one coroutine at a time: launchCollection cancels any running
 * job, starts collectSource in scope(), and calls finishCollection only if that job was not
 * cancelled meanwhile. For AgendaCard, startIfNeeded starts collection and stopCollecting does not
 * cancel it.
 */
package app.core

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class ChannelCollector(
    services: ScrollbarHost,
    target: HomeTarget,
    units: IntArray = intArrayOf(),
    preloadable: Boolean = false,
    startNode: TreeItem = services.databaseHelper.rootItem,
) : TreeItem(services, target, units, preloadable, startNode) {

    var job: Job? = null

    /** Set once the item stopped: the changes it hears after that are not shown. */
    var isStopped = false

    override fun startIfNeeded() {
        super.startIfNeeded()
        isStopped = false
        if (this is AgendaCard) {
            launchCollection()
        }
    }

    override fun stopCollecting() {
        dirty = false
        if (this is AgendaCard) {
            return
        }
        job?.cancel()
        job = null
    }

    abstract suspend fun collectSource()

    /** Builds the rows again from what the item collects. */
    override fun reload() {
        launchCollection()
    }

    final override fun launchCollection(): Boolean {
        // Cancelling first keeps at most one collection job alive per item.
        job?.cancel(null)
        job = scope().launch {
            collectSource()
            // A cancelled run skips finishCollection, so only the latest launch finishes.
            if (!isActive) {
                return@launch
            }
            finishCollection()
            job = null
        }
        return false
    }
}

/*
 * Loads one item group per stored profile on the IO dispatcher, keeps them in memory and pushes
 * each group's items to the home card. startLoading must run before getEntryPoint can find
 * anything, and stop clears the groups so loading can run again. getEntryPoint maps an item to a
 * contextual entry whose id encodes the group position and the item's index in that group.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.model.HomeActivityLifecycleCallbacks
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ItemLoader(installer: ScrollbarHost, card: AtAGlanceCard) : ItemProvider(installer, card) {
    var job: Job? = null
    var started = false
    val items = mutableListOf<BatchGroup>()
    var idBase = 1_000_000

    /**
     * Synchronized, so a second caller sees started set to true and returns without launching
     * another job.
     */
    @Synchronized
    fun startLoading() {
        if (started || !isReady()) return

        started = true

        job = installer.launch {
            val newItems = withContext(context = Dispatchers.IO) {
                try {
                    installer.databaseHelper.profiles.all.map {
                        val registry = installer.itemRegistry
                        registry.createGroup(
                            it.index,
                            2,
                            true,
                            ItemRegistry.ItemCallback(registry, it.index)
                        )
                    }
                } catch (ex: Exception) {
                    // A failure while reading profiles is reported, and loading falls back to an
                    // empty list, so the stored groups end up cleared.
                    ErrorReporter.report(ex, null)
                    listOf<BatchGroup>()
                }
            }

            // Clearing before adding replaces any earlier groups rather than appending duplicates.
            items.clear()
            items.addAll(newItems)

            items.forEach {
                installer.itemRegistry.card!!.updateItems(it.items)
            }
        }
    }

    fun updateItem(group: BatchGroup) {
        installer.itemRegistry.card!!.updateItems(group.items)
    }

    fun stop() {
        job?.cancel()
        job = null

        items.clear()
        // Resetting started lets a later startLoading call load again.
        started = false
    }

    override fun getEntryPoint(item: ItemBase): ComponentItem? {
        if (!isReady()) return null

        items.forEachIndexed { pageIndex, group ->
            val index = group.items.indexOf(item)
            if (index >= 0) {
                // With idBase 1,000,000, the item at index 5 of the group at position 2 gets id
                // 1,000,002 × 1000 + 5 = 1,000,002,005.
                return ComponentItem(
                    installer = installer,
                    priority = HomeSection.CONTEXTUAL,
                    // Each group owns a block of 1000 ids, starting at idBase
                    id = (idBase + pageIndex) * 1000 + index,
                    icon = R.drawable.ic_flash_filled_on_wallpaper_24dp,
                    item = item
                )
            }
        }

        return null
    }

    override fun pages(): List<ItemBase> = listOf()

    /**
     * Ready only while the home activity callbacks report running and the contextual switch is on.
     */
    fun isReady(): Boolean {
        return installer.dispatcherHolder.isActive() &&
                        installer.updateChecker.preferences.contextualEnabled
    }
}

// The home card comes from the registry of home items, and loading waits for the home screen to
// be in front.
private val ItemRegistry.card: AtAGlanceCard?
    get() = get(HomeTarget.HOME) as? AtAGlanceCard

private val ScrollbarHost.dispatcherHolder: HomeActivityLifecycleCallbacks
    get() = networkMonitor.callbacks

private fun HomeActivityLifecycleCallbacks.isActive(): Boolean = isRunning

// Remote config switch for the contextual row; off unless the config turns it on.
private val AnalyticsService.contextualEnabled: Boolean
    get() = getBoolean("contextual_items_enabled") == true

package app.core

import app.core.ItemBase as Item

/**
 * Takes items one at a time (forEachSuspending); each dispatch may suspend before the next item.
 */
fun interface Dispatcher {
    suspend fun dispatch(item: Item)
}

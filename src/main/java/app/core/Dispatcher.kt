package app.core


/**
 * Takes items one at a time (forEachSuspending); each dispatch may suspend before the next item.
 */
fun interface Dispatcher {
    suspend fun dispatch(item: ItemBase)
}

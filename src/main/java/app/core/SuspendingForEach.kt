package app.core

import app.core.ItemBase as Item

/**
 * Dispatches items one at a time in list order; an empty list dispatches nothing.
 */
suspend fun List<Item>.forEachSuspending(dispatcher: Dispatcher) {
    for (item in this) {
        dispatcher.dispatch(item)
    }
}

/*
 * Passes each list item to the dispatcher, one by one, in list order.
 */
package app.core

suspend fun List<ItemBase>.forEachSuspending(dispatcher: Dispatcher) {
    for (item in this) {
        dispatcher.dispatch(item)
    }
}

package app.core

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base class of the tasks that change the stored items: each runs [handleAction] once, with the
 * [WidgetRepository.Action] of the host's repository.
 */
abstract class OrderActionHandler(@JvmField val handlerHost: ServiceRegistrar) {
    /**
     * The last step of each subclass constructor: started from here, in the base's init, the task
     * could run before the subclass had set its fields.
     */
    protected fun start() {
        // Runs in the host's scope; tasks reach handleAction one at a time, in order: each queues
        // for the repository before its constructor returns, and works on the database off the
        // calling (main) thread.
        handlerHost.launch(start = CoroutineStart.UNDISPATCHED) {
            handlerHost.widgetRepository.actions.collect {
                withContext(Dispatchers.IO) { handleAction(it) }
            }
        }
    }

    abstract fun handleAction(action: WidgetRepository.Action)
}

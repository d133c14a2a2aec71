package app.core

import kotlinx.coroutines.launch

/**
 * Base class that receives every [WidgetRepository.Action] of the host's repository.
 */
abstract class OrderActionHandler(@JvmField val handlerHost: ServiceRegistrar) {
    init {
        // Collection lives as long as the host's scope; actions reach handleAction one at a time,
        // in order.
        handlerHost.launch {
            handlerHost.navigator.actions.collect {
                handleAction(it)
            }
        }
    }

    abstract fun handleAction(navigator: WidgetRepository.Action)
}

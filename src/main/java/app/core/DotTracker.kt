package app.core

/**
 * Tells [callback] which packages' notifications changed in one pass of the notification
 * listener.
 */
class DotTracker {
    interface Listener {
        fun onDotsUpdated(update: Update)
    }

    class Update(val changed: Set<BatchKey>)

    @JvmField
    var callback: Listener? = null

    fun dispatch(changed: Set<BatchKey>) {
        if (changed.isNotEmpty()) {
            callback?.onDotsUpdated(Update(changed))
        }
    }
}

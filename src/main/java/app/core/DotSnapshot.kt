package app.core

/**
 * The dots the notification listener knows: for each package and user, the notifications it has
 * posted. [listener] hears each key whose dot appears or goes.
 */
class DotSnapshot {
    interface Listener {
        fun onDotChanged(key: BatchKey, dot: Boolean)
    }

    @JvmField
    var listener: Listener? = null

    @Volatile
    var notifications: Map<BatchKey, DotState> = emptyMap()
        private set

    /**
     * Replaces the whole map and returns the keys whose notifications changed; only keys that
     * gained or lost every notification are reported to [listener].
     */
    fun update(states: Map<BatchKey, DotState>): Set<BatchKey> {
        val old = notifications
        notifications = states
        val changed = HashSet<BatchKey>()
        for (key in old.keys + states.keys) {
            val before = old[key]?.entries?.map { it.key }
            val after = states[key]?.entries?.map { it.key }
            if (before != after) {
                changed.add(key)
                if ((before == null) != (after == null)) {
                    listener?.onDotChanged(key, after != null)
                }
            }
        }
        return changed
    }
}

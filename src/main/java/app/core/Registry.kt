package app.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The debug log sinks that are currently planted; a component that logs reads the list first.
 */
object Registry {
    /** One planted log sink. */
    abstract class Entry {
        abstract fun log(message: String)
    }

    @JvmField
    val entries: MutableList<Entry> = CopyOnWriteArrayList()
}

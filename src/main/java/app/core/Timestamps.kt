package app.core

/**
 * The wall-clock time items are stamped with.
 */
object Timestamps {
    @JvmStatic
    fun current(): Long = System.currentTimeMillis()
}

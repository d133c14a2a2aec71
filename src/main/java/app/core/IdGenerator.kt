package app.core

import java.util.concurrent.atomic.AtomicLong

/**
 * Hands out ids unique for the process, for list rows that have no id of their own.
 */
object IdGenerator {
    private val next = AtomicLong(1L)

    @JvmStatic
    fun nextId(): Long = next.getAndIncrement()
}

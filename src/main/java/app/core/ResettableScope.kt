package app.core

import kotlinx.coroutines.Job

/**
 * Something shown for a while (resetAfterDelay): [job] is the pending reset, [close] takes it
 * down while it is still [isActive].
 */
interface ResettableScope {
    val isActive: Boolean
    var job: Job?
    fun close()
}

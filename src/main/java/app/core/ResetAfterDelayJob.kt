/*
 * Waits four seconds, closes the scope if it is still active, then clears its job.
 */
package app.core

import kotlinx.coroutines.delay

suspend fun resetAfterDelay(scope: ResettableScope) {
    delay(4_000L)
    if (scope.isActive) {
        scope.close()
    }
    scope.job = null
}

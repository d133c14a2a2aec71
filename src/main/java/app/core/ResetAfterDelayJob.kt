package app.core

import app.core.ResettableScope as WidgetScope
import kotlinx.coroutines.delay

suspend fun ResetAfterDelayJob(c: WidgetScope) {
    delay(4_000L)
    if (c.isActive) {
        c.close()
    }
    // Cleared even when the scope was already inactive after the 4-second wait.
    c.job = null
}

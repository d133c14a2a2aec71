package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Waits until the dialog's request has its answer (the state's value turns true), then goes on
 * with the step after the opt-in; for Java callers that launch it.
 */
class PurchaseRetryTask(
    private val args: AnalyticsArgs,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        args.state.resultFuture.flow.first { it == true }
        args.proceed()
    }
}

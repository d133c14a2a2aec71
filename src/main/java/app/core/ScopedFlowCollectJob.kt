/*
 * Runs the given block with this scope and the supplied collector as its arguments.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

suspend fun CoroutineScope.collectInScope(block: suspend (CoroutineScope, FlowCollector<Any?>) -> Unit, collector: FlowCollector<Any?>) {
    block(this, collector)
}

/*
 * Collects a ChannelFlow by opening its producer channel with the flow's own context, capacity and
 * overflow policy, then re-emitting each element into this collector.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow

suspend fun FlowCollector<Any?>.collectChannel(scope: CoroutineScope, flow: ChannelFlow<Any?>) {
    // OPTIONAL_CHANNEL is mapped to BUFFERED because produce needs a concrete capacity.
    val channel = scope.produce(
        flow.context,
        if (flow.capacity == Channel.OPTIONAL_CHANNEL) Channel.BUFFERED else flow.capacity,
        flow.onBufferOverflow,
        CoroutineStart.ATOMIC,
        null,
        flow.collectToFun,
    )
    emitAll(channel)
}

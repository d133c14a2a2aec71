/*
 * A flow that can give back a new flow for a given coroutine context, buffer capacity and overflow
 * policy.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;

public interface ChainedOperator<T> extends Flow<T> {
   Flow<T> resolve(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);
}

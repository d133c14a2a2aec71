@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PROPERTY_TYPE", "EXPOSED_PARAMETER_TYPE")

package app.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DispatchedTask

/**
 * Dispatcher that runs queued tasks on the current thread and keeps a use count;
 * [shutdown] is called when the count drops to zero after a non-unconfined use.
 */
public abstract class EventLoop : CoroutineDispatcher() {
    public companion object {
        public const val INITIAL_STATE: Int = 0
    }

    public var shutdownRequested: Boolean = false
    public var refCount: Long = 0L
    public var queue: TaskQueue<DispatchedTask<*>>? = null

    public fun decrementRef(unconfined: Boolean) {
        refCount -= refIncrement(unconfined)
        // Shutdown only happens once both the unconfined and confined counts have dropped to zero.
        if (refCount > 0) return

        if (shutdownRequested) {
            shutdown()
        }
    }

    public fun incrementRef(unconfined: Boolean) {
        refCount += refIncrement(unconfined)

        if (!unconfined) {
            // Only a confined use allows shutdown on the final decrement.
            shutdownRequested = true
        }
    }

    /**
     * Takes the next queued task and runs it in the current thread.
     * Returns `false` if there was no task to run.
     */
    public fun runNextTask(): Boolean {
        val queue = queue ?: return false
        val head = queue.head
        var task: DispatchedTask<*>? = null
        // Head equal to tail means empty, because enqueueTask grows the buffer as soon as it
        // fills.
        if (head != queue.tail) {
            val elements = queue.elements
            task = elements[head] as DispatchedTask<*>
            elements[head] = null
            // Masking wraps the index only because the array size is a power of two, which
            // doubling keeps.
            queue.head = (head + 1) and (elements.size - 1)
        }
        if (task == null) return false
        task.run()
        return true
    }

    /**
     * Appends a task to the queue, creating the queue on first use.
     */
    public fun enqueueTask(task: DispatchedTask<*>) {
        var queue = queue
        if (queue == null) {
            queue = TaskQueue()
            this.queue = queue
        }
        val elements = queue.elements
        val tail = queue.tail
        elements[tail] = task
        val newTail = (tail + 1) and (elements.size - 1)
        queue.tail = newTail
        val head = queue.head
        // The ring buffer is full: double it and move the elements so that head is at 0
        if (newTail == head) {
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            // Example with size 8 and head 3: slots 3..7 move to 0..4, and slots 0..2 move to
            // 5..7.
            elements.copyInto(newElements, startIndex = head)
            elements.copyInto(newElements, destinationOffset = elements.size - head, endIndex = head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    public fun refIncrement(unconfined: Boolean): Long = when (unconfined) {
        // Unconfined uses count in the upper 32 bits and confined uses in the lower bits, so the
        // two never mix.
        true -> 1L shl 32
        else -> 1L
    }

    /**
     * True whenever at least one unconfined use is counted, whatever the confined count is.
     */
    public fun isUnconfined(): Boolean = refCount >= refIncrement(unconfined = true)

    /**
     * Runs the next queued task; returns 0 if one ran, else [Long.MAX_VALUE].
     */
    public open fun nextTime(): Long {
        if (!runNextTask()) {
            return Long.MAX_VALUE
        }

        return 0
    }

    public open fun shutdown() {}
}

package app.core

/**
 * Ring buffer of the tasks an [EventLoop] runs in place; the array size is always a power of two.
 */
public class TaskQueue<T : Any> {
    public var elements: Array<Any?> = arrayOfNulls(16)
    public var head: Int = 0
    public var tail: Int = 0
}

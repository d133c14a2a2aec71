package app.core;

import kotlin.coroutines.CoroutineContext;

/**
 * Loads and stores values of type S, keyed by a coroutine context.
 */
public interface ValueStore<S> extends CoroutineContext.Element {
    S load(CoroutineContext key);
    void store(CoroutineContext key, S value);
}

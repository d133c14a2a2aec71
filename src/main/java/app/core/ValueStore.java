package app.core;

/**
 * Loads and stores values of type S, keyed by a SourceItem.
 */
public interface ValueStore<S> extends SourceItem.Source {
    S load(SourceItem key);
    void store(SourceItem key, S value);
}

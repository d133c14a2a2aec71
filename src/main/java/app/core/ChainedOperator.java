package app.core;

/**
 * A stream that can also produce a further stream from a source.
 */
public interface ChainedOperator<T> extends ValueStream<T> {
   ValueStream<T> resolve(SourceItem source, int count, Selector selector);
}

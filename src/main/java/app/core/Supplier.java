/*
 * A source of T values that takes no arguments.
 */
package app.core;

public interface Supplier<T> {
    T get();
}

/*
 * Declares one action that takes no argument and returns nothing.
 */
package app.core;

public interface Callback {
    void run();
}

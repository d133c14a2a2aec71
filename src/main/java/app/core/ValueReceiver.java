/*
 * Declares a consumer that takes one value of type S and returns nothing.
 */
package app.core;

public interface ValueReceiver<S> {

    void accept(S value);

}

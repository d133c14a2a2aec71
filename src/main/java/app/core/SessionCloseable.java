/*
 * Closeable base whose close() only closes the session, while subclasses supply the session,
 * timeout and state.
 */
package app.core;

import java.io.Closeable;

public abstract class SessionCloseable implements Closeable {
    public abstract Session getSession();
    public abstract long getTimeout();
    public abstract SessionState getState();
    @Override
    public void close() {
        Closeables.closeQuietly(this.getSession());
    }
}

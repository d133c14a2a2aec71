/*
 * Wraps an okio Timeout and forwards every override shown here to the delegate field. That field
 * is public and not final, so the target can be swapped after construction.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Timeout;

public class DelegatingTimeout extends Timeout {
    public Timeout delegate;

    public DelegatingTimeout(Timeout delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns whatever the delegate returns, which for okio's own Timeout is the delegate itself,
     * so chained calls go on without this wrapper.
     */
    @Override
    public Timeout deadlineNanoTime(long timeout) {
        return this.delegate.deadlineNanoTime(timeout);
    }

    @Override
    public Timeout timeout(long timeout, TimeUnit timeUnit) {
        return this.delegate.timeout(timeout, timeUnit);
    }

    @Override
    public Timeout clearDeadline() {
        return this.delegate.clearDeadline();
    }

    @Override
    public Timeout clearTimeout() {
        return this.delegate.clearTimeout();
    }

    @Override
    public void throwIfReached() throws IOException {
        this.delegate.throwIfReached();
    }

    @Override
    public long timeoutNanos() {
        return this.delegate.timeoutNanos();
    }

    @Override
    public boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }
}

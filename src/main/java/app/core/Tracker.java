package app.core;

import android.os.SystemClock;

/**
 * Times the launcher's use in this process (the container's usage tracker): start marks when
 * tracking began; later calls leave that time as it is.
 */
public final class Tracker {
    public final ServiceRegistrar owner;
    public volatile long startedAt = -1L;

    public Tracker(ServiceRegistrar owner) {
        this.owner = owner;
    }

    public void start() {
        if (startedAt < 0L) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public boolean isStarted() {
        return startedAt >= 0L;
    }

    /**
     * Milliseconds since start, or 0 before it.
     */
    public long elapsed() {
        return startedAt < 0L ? 0L : SystemClock.elapsedRealtime() - startedAt;
    }
}

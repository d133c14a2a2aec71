package app.core;

/**
 * Called by the home lifecycle on each tick while the home screen runs, and once when it stops.
 */
public interface TickListener {
    void onTick(long currentTimeMillis);

    void onStop();
}

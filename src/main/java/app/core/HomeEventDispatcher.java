package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the home screen's clock ticks (once a minute while it shows) to the items that follow
 * them.
 */
public final class HomeEventDispatcher {
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onClockTick(long time);
    }

    public void dispatchClockTick(long time) {
        for (Listener listener : listeners) {
            listener.onClockTick(time);
        }
    }
}

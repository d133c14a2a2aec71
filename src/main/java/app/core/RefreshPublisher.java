package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the home card to go back to its top, e.g. when home is pressed while it shows.
 */
public final class RefreshPublisher {
    public final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    public void requestRefresh() {
        for (RefreshListener listener : listeners) {
            listener.onRefreshRequested();
        }
    }
}

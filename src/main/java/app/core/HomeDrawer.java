package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home list's panel: opening it brings the list back into view, for the screen that shows it.
 */
public final class HomeDrawer {
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    public boolean opened;

    public void open() {
        opened = true;
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}

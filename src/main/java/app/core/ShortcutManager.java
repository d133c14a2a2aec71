package app.core;

/**
 * Follows the system's package and shortcut changes for the container (its package monitor and
 * indexer): start registers the package callback with the container as its store, refresh
 * compares the stored app records with the installed apps and applies the differences.
 */
public final class ShortcutManager {
    public final ScrollbarHost owner;
    public final ScrollbarHost store;
    public ShortcutPackageCallback callback;

    public ShortcutManager(ScrollbarHost owner) {
        this.owner = owner;
        this.store = owner;
    }

    public synchronized void start() {
        if (callback == null) {
            callback = new ShortcutPackageCallback(owner);
        }
    }

    public void refresh() {
        ShortcutPackageCallback current = callback;
        if (current != null) {
            new ShortcutRestorer(store, current);
        }
    }
}

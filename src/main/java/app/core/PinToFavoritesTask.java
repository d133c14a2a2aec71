package app.core;

/**
 * Pins the sheet's shortcut with the system, stores it and adds it to the favourites.
 */
public final class PinToFavoritesTask implements Runnable {
    public final DetailsAdapter adapter;

    public PinToFavoritesTask(DetailsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        ScrollbarHost host = adapter.host;
        host.shortcutRepository.createShortcut(adapter.item, true);
        host.appRegistry.favorites.add(adapter.item);
        host.repository.load();
    }
}

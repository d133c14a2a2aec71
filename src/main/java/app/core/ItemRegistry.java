package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The home tree items by the page they stand for. An item registers itself each time it reloads,
 * so the registry always holds the latest item of each page.
 */
public final class ItemRegistry {
    public final ScrollbarHost owner;
    public final Map<HomeTarget, TreeItem> items = new ConcurrentHashMap<>();

    public ItemRegistry(ScrollbarHost owner) {
        this.owner = owner;
    }

    public void register(TreeItem item) {
        items.put(item.key, item);
    }

    /**
     * Removes the item only if it is still the one registered for its page.
     */
    public void unregister(TreeItem item) {
        items.remove(item.key, item);
    }

    public TreeItem get(HomeTarget key) {
        return items.get(key);
    }
}

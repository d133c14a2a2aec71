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

    // The item groups made for the home card, each with the callback told of its changes
    public final Map<BatchGroup, ItemCallback> groups = new ConcurrentHashMap<>();

    /**
     * Makes the group of the given type for the user. With reuse, a group made before for the same
     * type and user is returned instead, and from then on tells the new callback of its changes.
     */
    public BatchGroup createGroup(int userIndex, int type, boolean reuse, ItemCallback callback) {
        if (reuse) {
            for (BatchGroup group : groups.keySet()) {
                if (group.type == type && group.userIndex == userIndex) {
                    groups.put(group, callback);
                    return group;
                }
            }
        }
        BatchGroup group = new BatchGroup(type, userIndex);
        groups.put(group, callback);
        return group;
    }

    /**
     * Shows a changed group of one user's items on the home card, if the card is there.
     */
    public static final class ItemCallback {
        public final ItemRegistry registry;
        public final int userIndex;

        public ItemCallback(ItemRegistry registry, int userIndex) {
            this.registry = registry;
            this.userIndex = userIndex;
        }

        public void onGroupChanged(BatchGroup group) {
            TreeItem card = registry.get(HomeTarget.HOME);
            if (card instanceof AtAGlanceCard) {
                ((AtAGlanceCard) card).launcherItem.updateItem(group);
            }
        }
    }
}

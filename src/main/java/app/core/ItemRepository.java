package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home screen's own item lists: the most used items, and the single items placed in the
 * home button's slot, its swipe-up slot and the widget slot. Listeners hear of slot changes; a
 * change of the most used items goes to the attached tree items that follow its list type.
 */
public final class ItemRepository {
    // List types, as BatchGroup.type
    public static final int TYPE_MOST_USED = 7;
    public static final int TYPE_WIDGET_SLOT = 5;
    public static final int TYPE_BUTTON_SLOT = 10;
    public static final int TYPE_SWIPE_UP_SLOT = 11;

    public final ScrollbarHost app;
    public final List<ItemObserverListener> listeners = new CopyOnWriteArrayList<>();
    public final ItemList mostUsed = new ItemList(TYPE_MOST_USED);
    public final Slot buttonSlot = new Slot(TYPE_BUTTON_SLOT);
    public final Slot swipeUpSlot = new Slot(TYPE_SWIPE_UP_SLOT);
    public final Slot widgetSlot = new Slot(TYPE_WIDGET_SLOT);

    public ItemRepository(ScrollbarHost app) {
        this.app = app;
    }

    public interface ItemObserverListener {
        /**
         * The items of the app lists were reloaded: all of them, those that changed and those
         * that are gone.
         */
        void onItemsUpdated(List<? extends ItemBase> all, List<? extends ItemBase> changed,
                            List<? extends ItemBase> removed);

        void onWidgetChanged(BatchGroup group, ItemBase oldItem, ItemBase newItem);
    }

    /**
     * Tells the listeners that the app lists were reloaded.
     */
    public void publishItems(List<? extends ItemBase> all, List<? extends ItemBase> changed,
                             List<? extends ItemBase> removed) {
        for (ItemObserverListener listener : listeners) {
            listener.onItemsUpdated(all, changed, removed);
        }
    }

    public final class Slot {
        public final int type;
        private volatile ItemBase item;

        Slot(int type) {
            this.type = type;
        }

        public ItemBase getItem() {
            return item;
        }

        /**
         * The slot's item when it is a widget.
         */
        public ItemModel getWidget() {
            ItemBase current = item;
            return current instanceof ItemModel ? (ItemModel) current : null;
        }

        public void setItem(ItemBase newItem) {
            ItemBase oldItem = item;
            if (oldItem == newItem) {
                return;
            }
            item = newItem;
            BatchGroup group = new BatchGroup(type, 0);
            for (ItemObserverListener listener : listeners) {
                listener.onWidgetChanged(group, oldItem, newItem);
            }
        }
    }

    public final class ItemList {
        public final int type;
        public final List<ItemBase> items = new CopyOnWriteArrayList<>();

        ItemList(int type) {
            this.type = type;
        }

        /**
         * Replaces the items; the tree items that follow this list type get what was added and
         * what was removed.
         */
        public void setItems(List<? extends ItemBase> newItems) {
            List<ItemBase> oldItems = new ArrayList<>(items);
            List<ItemBase> added = new ArrayList<>();
            for (ItemBase item : newItems) {
                if (!oldItems.contains(item)) {
                    added.add(item);
                }
            }
            List<ItemBase> removed = new ArrayList<>();
            for (ItemBase item : oldItems) {
                if (!newItems.contains(item)) {
                    removed.add(item);
                }
            }
            items.clear();
            items.addAll(newItems);
            if (added.isEmpty() && removed.isEmpty()) {
                return;
            }
            BatchGroup group = new BatchGroup(type, 0);
            for (TreeItem treeItem : app.appRegistry.items) {
                if (follows(treeItem)) {
                    treeItem.onDiffApplied(group, added, removed, new ArrayList<>(items), oldItems, false);
                }
            }
        }

        private boolean follows(TreeItem treeItem) {
            if (treeItem.itemIds == null) {
                return false;
            }
            for (int id : treeItem.itemIds) {
                if (id == type) {
                    return true;
                }
            }
            return false;
        }
    }
}

package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One list of items of a given type for one user. As the state of a selection screen, its id is
 * its type, parentId the id of the list it belongs to (0 for a list of its own, such as the
 * favourites; a folder's contents belong to the list the folder is in) and selected its items.
 */
public class BatchGroup {
    public final int type;
    public final int userIndex;
    // The group's items, in the order they are shown
    public final List<ItemBase> items = new CopyOnWriteArrayList<>();
    // The registry whose listeners hear of the group's changes, once the group is one of its lists
    public AppRegistry registry;

    public BatchGroup(int type, int userIndex) {
        this.type = type;
        this.userIndex = userIndex;
    }

    public int getId() {
        return type;
    }

    public int getParentId() {
        return 0;
    }

    public List<ItemBase> getSelected() {
        return new ArrayList<>(items);
    }

    /**
     * Replaces the items with the given ones, in their order, and tells the registry's listeners
     * of this type what came and what went (pinned is handed on to them).
     */
    public void notify(List<? extends ItemBase> newItems, boolean pinned) {
        List<ItemBase> previous = new ArrayList<>(items);
        List<ItemBase> current = new ArrayList<>(newItems);
        items.clear();
        items.addAll(current);
        onItemsChanged(previous, current);
        List<ItemBase> added = new ArrayList<>(current);
        added.removeAll(previous);
        List<ItemBase> removed = new ArrayList<>(previous);
        removed.removeAll(current);
        AppRegistry target = registry;
        if (target == null || (added.isEmpty() && removed.isEmpty() && previous.equals(current))) {
            return;
        }
        // The listeners are the home screen's items: they hear of it on the main thread
        Runnable publish = () -> target.publish(this, previous, current, added, removed, pinned);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            publish.run();
        } else {
            new Handler(Looper.getMainLooper()).post(publish);
        }
    }

    /**
     * Called with the items before and now, before the listeners hear of them; lists that are
     * stored save them here.
     */
    protected void onItemsChanged(List<ItemBase> previous, List<ItemBase> current) {
    }
}

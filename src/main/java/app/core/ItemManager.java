package app.core;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home list's rows and the tree items they come from: the root item the list shows, the path
 * of items opened from it, and the adapter and view the rows go to once the screen has them.
 */
public final class ItemManager {
    public final ScrollbarHost owner;
    public TreeItem root;
    public final List<TreeItem> path = new ArrayList<>();
    public volatile List<EpoxyModel> models = Collections.emptyList();
    public HomeTileAdapter adapter;
    public RecyclerView recyclerView;

    public ItemManager(ScrollbarHost owner) {
        this.owner = owner;
    }

    /**
     * Makes the item the root of the list, with an empty path under it.
     */
    public void setRoot(TreeItem item) {
        root = item;
        path.clear();
        if (item != null) {
            path.add(item);
        }
    }

    public boolean isRoot() {
        return root != null;
    }

    public boolean isDescendantOf(TreeItem item) {
        return path.contains(item);
    }

    /**
     * Replaces the rows with the given ones; the adapter redraws them all when animate is false
     * and otherwise only the range that changed in size.
     */
    public void sync(List<? extends EpoxyModel> children, boolean animate) {
        List<EpoxyModel> old = models;
        models = Collections.unmodifiableList(new ArrayList<>(children));
        HomeTileAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        adapter.tiles = models;
        if (!animate) {
            adapter.notifyDataSetChanged();
            return;
        }
        int common = Math.min(old.size(), models.size());
        adapter.notifyItemRangeChanged(0, common);
        if (models.size() > common) {
            adapter.notifyItemRangeInserted(common, models.size() - common);
        } else if (old.size() > common) {
            adapter.notifyItemRangeRemoved(common, old.size() - common);
        }
    }

    /**
     * The collecting item the list shows: the root.
     */
    public TreeItem getActiveCollector() {
        return root;
    }

    public void refreshItem(int index) {
        invalidateAt(index);
    }

    public void setItems(List<? extends EpoxyModel> children, boolean animate) {
        sync(children, animate);
    }

    public void invalidateAt(int index) {
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Lays the list out again, after a row changed its size (a widget of another provider).
     */
    public void requestLayoutUpdate() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public void scrollTo(int index) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }
}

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

    /**
     * Told when the list shows another page, or the page's title changed.
     */
    public interface PageListener {
        void onPageChanged(TreeItem page);
    }

    public PageListener pageListener;

    /**
     * Opens the item's page over the one shown: the page starts, the list shows its rows, and the
     * page's rows may be moved (tileMover) as it allows. A page shown again when the one over it
     * closes goes on where it was.
     */
    public void open(TreeItem item) {
        if (root == item) {
            return;
        }
        path.add(item);
        item.startIfNeeded();
        show(item);
    }

    /**
     * Closes the item's page and those opened from it, last first: each stops (a selection page
     * keeps its choice then) and the page it was opened from shows again. The first page (home)
     * does not close.
     */
    public void close(TreeItem item) {
        int index = path.indexOf(item);
        if (index <= 0) {
            return;
        }
        while (path.size() > index) {
            TreeItem page = path.remove(path.size() - 1);
            page.stopCollecting();
            if (page.itemScope != null) {
                page.detach();
            }
        }
        show(path.get(path.size() - 1));
    }

    /**
     * Closes every page opened over the first one.
     */
    public void closeAll() {
        if (path.size() > 1) {
            close(path.get(1));
        }
    }

    private void show(TreeItem item) {
        root = item;
        if (owner.databaseHelper != null) {
            owner.databaseHelper.tileMover = item::moveItem;
        }
        sync(item.children, false);
        item.launchCollection();
        scrollTo(0);
        onHeaderChanged(item);
    }

    public void onHeaderChanged(TreeItem item) {
        if (item == root && pageListener != null) {
            pageListener.onPageChanged(item);
        }
    }

    public boolean isRoot() {
        return root != null;
    }

    public boolean isDescendantOf(TreeItem item) {
        return path.contains(item);
    }

    /**
     * Shows the given rows. The adapter keeps the list itself, not a copy: the root item changes
     * its children in place and tells the adapter of each change (AtAGlanceCard.updateItemList),
     * so both must be the same list. The adapter redraws every row when animate is false or the
     * list is another one, and otherwise rebinds them.
     */
    @SuppressWarnings("unchecked")
    public void sync(List<? extends EpoxyModel> children, boolean animate) {
        List<EpoxyModel> old = models;
        models = (List<EpoxyModel>) children;
        HomeTileAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        adapter.tiles = models;
        if (!animate || old != children) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.notifyItemRangeChanged(0, models.size());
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

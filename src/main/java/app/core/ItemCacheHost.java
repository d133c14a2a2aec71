package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list the cached items are shown in: its view and adapter, the tree item whose children it
 * shows, and a scroll waiting to run on it.
 */
public final class ItemCacheHost {
    public final ItemInfoCache owner;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public TreeItem node;
    public Runnable callback;

    public ItemCacheHost(ItemInfoCache owner) {
        this.owner = owner;
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.adapter = recyclerView.getAdapter();
    }

    /**
     * The list is moving (dragged or settling).
     */
    public boolean isActive() {
        return recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Drops the waiting scroll and stops the list where it is.
     */
    public void cancelCallback(Object pending) {
        if (recyclerView != null) {
            recyclerView.removeCallbacks((Runnable) pending);
            recyclerView.stopScroll();
        }
        if (callback == pending) {
            callback = null;
            owner.hasCallback = false;
        }
    }

    /**
     * Scrolls the list smoothly to its first row on the next frame.
     */
    public void scrollToTop() {
        RecyclerView list = recyclerView;
        if (list == null) {
            return;
        }
        if (callback != null) {
            list.removeCallbacks(callback);
        }
        Runnable scroll = new Runnable() {
            @Override
            public void run() {
                if (callback == this) {
                    callback = null;
                    owner.hasCallback = false;
                }
                list.smoothScrollToPosition(0);
            }
        };
        callback = scroll;
        owner.hasCallback = true;
        list.post(scroll);
    }
}

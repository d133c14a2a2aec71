package app.core;

import android.content.Context;
import android.view.View;

/**
 * What the home adapter shows in one position: its view type, its stable id, how it binds to a
 * holder and what a click or a swipe on it does.
 */
public abstract class HomeScreenItem {
    public final ScrollbarHost host;
    public final int viewType;
    public final long id;
    public final Context context;

    public HomeScreenItem(ScrollbarHost host, int viewType, long id) {
        this.host = host;
        this.context = host == null ? null : host.context;
        this.viewType = viewType;
        this.id = id;
    }

    public void bind(HomeTileAdapter.TileViewHolder holder) {
    }

    public void onItemClick(HomeTileAdapter.TileViewHolder holder, View view) {
    }

    /**
     * Returns whether the long click was handled.
     */
    public boolean onLongClick(HomeTileAdapter.TileViewHolder holder, View view) {
        return false;
    }

    /**
     * Called when the tile was swiped away or dragged; returns whether the tile handled it (false
     * puts it back).
     */
    public boolean onSwiped(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Bit 4: the tile shows an app icon that the adapter loads into the holder's icon view.
     */
    public int getFlags() {
        return 0;
    }

    public boolean isSameItem(HomeScreenItem other) {
        return other != null && viewType == other.viewType && id == other.id;
    }

    public boolean hasSameContents(HomeScreenItem other) {
        return equals(other);
    }
}

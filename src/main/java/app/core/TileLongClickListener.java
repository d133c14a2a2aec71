package app.core;

import android.view.View;

/**
 * Hands a long click on a home tile to the tile in the holder's position.
 */
public final class TileLongClickListener implements View.OnLongClickListener {
    public final HomeTileAdapter adapter;
    public final HomeTileAdapter.TileViewHolder holder;

    public TileLongClickListener(HomeTileAdapter adapter, HomeTileAdapter.TileViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        HomeScreenItem tile = adapter.getTileAt(holder);
        // A holder no longer bound to a position has no tile, and the long click is not handled.
        return tile != null && tile.onLongClick(holder, view);
    }
}

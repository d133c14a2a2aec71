package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What the home tiles' holders call back into: the adapter that wires their click and long-click
 * listeners, loads their icons and hears about touches.
 */
public interface TileModel {
    void attachClickListener(HomeTileAdapter.TileViewHolder holder, View view);

    void attachLongClickListener(HomeTileAdapter.TileViewHolder holder, View view);

    void bindTileIcon(HomeTileAdapter.TileViewHolder holder, boolean enable);

    HomeScreenItem getTileAt(RecyclerView.ViewHolder holder);

    void onTileTouched(HomeTileAdapter.TileViewHolder holder);
}

package app.core;

import android.view.ViewGroup;

import dralalio.launcher.R;

/**
 * An empty spacer tile (home_tile_padding) that keeps the list clear of the screen's edges.
 */
public class PaddingViewHolder extends HomeTileAdapter.TileViewHolder {
    public PaddingViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent) {
        super(host, tileModel, ViewInflater.inflate(parent, R.layout.home_tile_padding, false, 2), false);
    }
}

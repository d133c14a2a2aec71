package app.core;

/**
 * A list whose tiles each have their own click handler.
 */
public interface ListItemTarget {
    /**
     * @return the handler for clicks on the holder's tile, or null when the tile takes no clicks
     */
    TileClickHandler getClickHandler(HomeTileAdapter.TileViewHolder holder);
}

package app.core;

/**
 * The drag and swipe side of the home adapter: which tiles may be swiped or moved, and what
 * happens when one is swiped away or dropped.
 */
public interface TileInteractor {
    boolean canMoveTile(int fromPosition, int toPosition);

    boolean isSwipeable(HomeScreenItem tile);

    void onTileDismissed(HomeTileAdapter.TileViewHolder holder);

    void onTileDragged(HomeTileAdapter.TileViewHolder holder, int newPosition);
}

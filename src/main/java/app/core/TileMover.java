package app.core;

/**
 * Moves a tile of the home list to another position, for the tiles the user may reorder.
 */
public interface TileMover {
    /**
     * Returns whether the tile moved.
     */
    boolean moveTile(int fromPosition, int toPosition);
}

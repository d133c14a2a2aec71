package app.core;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The drag and swipe rules of the home list: a row the page lets the user move (an editable row,
 * TileInteractor.isSwipeable) is dragged up and down after a long press and dropped where the
 * page's mover allows; a row is swiped sideways in the directions it gives (EpoxyModel
 * getSwipeFlags: bit 1 towards the start, bit 2 towards the end) and its holder allows, and what
 * the swipe means is up to the row (onSwiped: a pop-up, a dismissal), which puts it back when it
 * stays.
 */
public final class TileTouchCallback extends ItemTouchHelper.Callback {
    public final HomeTileAdapter adapter;

    public TileTouchCallback(HomeTileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        HomeScreenItem tile = adapter.getTileAt(holder);
        if (tile == null) {
            return 0;
        }
        int drag = adapter.isSwipeable(tile) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(drag, swipeDirections(tile, holder));
    }

    /**
     * The directions the row may be swiped in, in ItemTouchHelper's terms.
     */
    public static int swipeDirections(HomeScreenItem tile, RecyclerView.ViewHolder holder) {
        int flags = tile instanceof EpoxyModel ? ((EpoxyModel) tile).getSwipeFlags() : 0;
        boolean start = (flags & 1) != 0;
        boolean end = (flags & 2) != 0;
        if (holder instanceof HomeTileAdapter.SwipeableViewHolder) {
            HomeTileAdapter.SwipeableViewHolder swipeable = (HomeTileAdapter.SwipeableViewHolder) holder;
            start &= swipeable.isSwipeStartEnabled();
            end &= swipeable.isSwipeEndEnabled();
        }
        return (start ? ItemTouchHelper.START : 0) | (end ? ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        return adapter.canMoveTile(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        adapter.onTileDragged((HomeTileAdapter.TileViewHolder) holder, direction);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        // Also called while the list detaches the row, when the list takes no change: the next frame does.
        recyclerView.post(() -> adapter.onTileDismissed((HomeTileAdapter.TileViewHolder) holder));
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}

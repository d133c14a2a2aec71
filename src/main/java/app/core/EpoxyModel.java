package app.core;

/**
 * A row of the home list: its view type and id.
 */
public abstract class EpoxyModel extends HomeScreenItem {

    public EpoxyModel(ScrollbarHost host, int viewType, long id) {
        super(host, viewType, id);
    }

    /**
     * What a click on the row does; the adapter's click listener calls it through onItemClick.
     */
    public void onClick(HomeTileAdapter.TileViewHolder holder, android.view.View view) {
    }

    @Override
    public void onItemClick(HomeTileAdapter.TileViewHolder holder, android.view.View view) {
        onClick(holder, view);
    }

    @Override
    public boolean hasSameContents(HomeScreenItem other) {
        return other instanceof EpoxyModel && sameAs((EpoxyModel) other);
    }

    /**
     * Whether the row hides its label (the home setting that hides desktop labels).
     */
    public boolean hideLabel;

    /**
     * Whether the user may move this row or swipe it away (rows of a list being edited).
     */
    public boolean editable;

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    /**
     * Whether the row is marked as the start of the scrollbar section under the finger.
     */
    public boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The scrollbar section this row starts; null for rows that start none.
     */
    public SectionStyle getKey() {
        return null;
    }

    /**
     * The directions (ItemTouchHelper flags) the row may be swiped away in; 0 for none.
     */
    public int getSwipeFlags() {
        return 0;
    }

    /**
     * Called when the row was swiped away; returns whether it is gone for good (false puts it back).
     */
    public boolean canDismiss(int from, int to) {
        return false;
    }

    /**
     * A swipe on the row is a dismissal: the row says whether it goes.
     */
    @Override
    public boolean onSwiped(int fromPosition, int toPosition) {
        return canDismiss(fromPosition, toPosition);
    }

    public Long id() {
        return id;
    }

    /**
     * Whether the row shows the same content as the other one, so the adapter need not rebind it.
     */
    public boolean sameAs(EpoxyModel other) {
        return equals(other);
    }

    /**
     * Rows of the same view type and id are the same row.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EpoxyModel)) return false;
        EpoxyModel that = (EpoxyModel) other;
        return viewType == that.viewType && id == that.id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

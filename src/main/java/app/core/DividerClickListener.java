package app.core;

/**
 * Click listener of the divider and "more" rows; the "more" row expands the sheet, a divider is
 * disabled and ignores the click.
 */
public final class DividerClickListener extends ItemClickListener {

    public DividerClickListener(DetailsAdapter adapter, SortedListAdapter.ViewHolder<?> holder) {
        super(adapter, holder);
    }
}

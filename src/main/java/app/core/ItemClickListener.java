package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a click on an option row to the details sheet, with the option the row now shows.
 */
public class ItemClickListener implements View.OnClickListener {
    public final DetailsAdapter adapter;
    public final SortedListAdapter.ViewHolder<?> holder;

    public ItemClickListener(DetailsAdapter adapter, SortedListAdapter.ViewHolder<?> holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        // A row that is being removed or not yet bound has no position; its click is dropped.
        if (position == RecyclerView.NO_POSITION || position >= adapter.items.size()) {
            return;
        }
        DetailsAdapter.onOptionClicked(adapter, adapter.items.get(position), holder, view);
    }
}

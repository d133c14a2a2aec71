package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.List;

/**
 * Adapter over a sorted list: the items order themselves, and a change of the list animates only
 * the rows that moved, came or went. An item's view type is the layout its row is inflated from.
 */
public abstract class SortedListAdapter<I extends SortedListAdapter.Item, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public final SortedList<I> items;

    public SortedListAdapter(Class<I> type, List<? extends I> initialItems) {
        this.items = new SortedList<>(type, new SortedListAdapterCallback<I>(this) {
            @Override
            public int compare(I first, I second) {
                return first.compareTo(second);
            }

            @Override
            public boolean areContentsTheSame(I oldItem, I newItem) {
                return oldItem.hasSameContent(newItem);
            }

            @Override
            public boolean areItemsTheSame(I first, I second) {
                return first.isSameItem(second);
            }
        });
        if (initialItems != null && !initialItems.isEmpty()) {
            this.items.addAll((List<I>) initialItems);
        }
    }

    /**
     * Creates the holder of a row whose view has been inflated from the layout viewType.
     */
    public abstract VH onCreateViewHolder(View view, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return onCreateViewHolder(view, viewType);
    }

    /**
     * Binds the row's holder to its item; holders that are not a ViewHolder of this adapter bind
     * nothing.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder<I>) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * A row of the list. compareTo orders the rows; isSameItem tells whether two objects are the
     * same row, hasSameContent whether that row looks the same.
     */
    public interface Item {
        boolean isSameItem(Object other);

        boolean hasSameContent(Object other);

        int compareTo(Object other);

        /** The layout of the row. */
        int getViewType();
    }

    public abstract static class ViewHolder<I> extends RecyclerView.ViewHolder {
        public final View rootView;

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
        }

        public abstract void bind(I item);
    }
}

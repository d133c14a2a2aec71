package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Sorted list adapter of a sheet's option rows, whose holders pass their clicks to a listener.
 */
public abstract class OptionsAdapter<T extends SortedListAdapter.Item>
        extends SortedListAdapter<T, RecyclerView.ViewHolder> {

    public OptionsAdapter(Class<T> type, List<? extends T> initialItems) {
        super(type, initialItems);
    }

    /**
     * The form Java callers use with the initial items left out (mask bit 2): the list starts
     * empty.
     */
    public OptionsAdapter(Class<T> type, List<? extends T> initialItems, int mask) {
        this(type, (mask & 2) != 0 ? Collections.<T>emptyList() : initialItems);
    }

    /**
     * Lets clicks on the holder's view reach the listener.
     */
    public final void attachClickListener(SortedListAdapter.ViewHolder<?> holder, View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /**
     * A row holder; view is the row's root view.
     */
    public abstract static class ViewHolder<T> extends SortedListAdapter.ViewHolder<T> {
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}

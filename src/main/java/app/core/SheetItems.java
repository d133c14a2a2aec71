/*
 * Shows a bottom sheet's rows in a RecyclerView and tracks which selectable tiles are checked. The
 * adapter reads its rows from an ItemHost, which it registers itself on, so that ItemHost.setItems
 * can swap rows by position and refresh the list. The selection set starts from the tiles passed
 * in as checked. After that it changes only in onTileClicked. Binding always draws a tile's
 * checked state from the selection, never from the tile's own flag. Each tile click updates the
 * selection, redraws the list, runs the tile's listeners and finally calls reload.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dralalio.launcher.ui.ButtonDefaultBackground;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The rows of a BottomSheet: buttons, texts and selectable tiles, each with its own layout. The
 * ids of the checked tiles are the selection; a tile change runs reload.
 */
public final class SheetItems<ItemId> extends RecyclerView.Adapter<SheetItems.Holder> {

    public abstract static class SheetItem {
        /** Index of the item in the sheet's item list. */
        public final int position;
        /**
         * Layout resource id of the row; getItemViewType returns it, so onCreateViewHolder
         * receives it back as the view type and inflates it directly.
         */
        public final int layout;

        public SheetItem(int position, int layout) {
            this.position = position;
            this.layout = layout;
        }
    }

    public static final class ButtonItem extends SheetItem {
        public final CharSequence text;
        public final Function1<? super View, Unit> onClick;

        public ButtonItem(CharSequence text, int position, int layout, Function1<? super View, Unit> onClick) {
            super(position, layout);
            this.text = text;
            this.onClick = onClick;
        }
    }

    public static final class TextItem extends SheetItem {
        public final CharSequence text;

        public TextItem(CharSequence text, int position, int layout) {
            super(position, layout);
            this.text = text;
        }
    }

    public static final class SelectableItem extends SheetItem {
        public final CharSequence title;
        public final CharSequence description;
        /**
         * Called with the clicked view before onSelected; may be null.
         */
        public final Function1 onClick;
        /** Called with the tile's id and its new checked state. */
        public final Function2 onSelected;
        /**
         * Key stored in the adapter's selection set, compared by equals.
         */
        public final Object id;
        /** Whether the tile is checked; the builder's refreshTiles checks the tile of an id. */
        public final boolean checked;
        public final boolean isRadio;
        /** Whether the tile takes touches. */
        public final boolean touchable;

        public SelectableItem(CharSequence title, CharSequence description, Function1 onClick, Function2 onSelected,
                              int position, Object id, boolean checked, int layout, boolean isRadio, boolean touchable) {
            super(position, layout);
            this.title = title;
            this.description = description;
            this.onClick = onClick;
            this.onSelected = onSelected;
            this.id = id;
            this.checked = checked;
            this.isRadio = isRadio;
            this.touchable = touchable;
        }

        /** The same tile, checked. */
        public SelectableItem copy() {
            // Every field is passed through unchanged except checked, which becomes true.
            return new SelectableItem(title, description, onClick, onSelected, position, id, true, layout, isRadio, touchable);
        }
    }

    /**
     * The rows shown; setItems puts each given item in place of the row at its position.
     */
    public static final class ItemHost {
        public final List<SheetItem> rows;
        public RecyclerView.Adapter<?> adapter;

        public ItemHost(List<SheetItem> rows) {
            // Copied, so later changes to the caller's list do not reach the rows and setItems
            // does not write into it.
            this.rows = new ArrayList<>(rows);
        }

        public void setItems(List<Object> items) {
            for (Object item : items) {
                // Each item must be a SheetItem, or the cast throws, and its position must be a
                // valid index into rows, or set throws; only the row at that index is replaced.
                SheetItem sheetItem = (SheetItem) item;
                rows.set(sheetItem.position, sheetItem);
            }
            // Null until a SheetItems adapter is built on this host; before that the rows change
            // without a redraw.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }

    public final ItemHost host;
    public final Producer<?> reload;
    public final Producer<?> retry;
    /**
     * LinkedHashSet keeps first-check order and ignores repeats, so an id that several tiles share
     * is held once.
     */
    public final Set<Object> selection = new LinkedHashSet<>();

    public SheetItems(List<SheetItem> items, Producer<?> reload, Producer<?> retry, ItemHost itemHost) {
        this.host = itemHost;
        this.reload = reload;
        this.retry = retry;
        // Registering here is what lets setItems redraw this adapter.
        itemHost.adapter = this;
        // The seed comes from the items argument, not from host.rows.
        for (SheetItem item : items) {
            if (item instanceof SelectableItem && ((SelectableItem) item).checked) {
                selection.add(((SelectableItem) item).id);
            }
        }
    }

    /** The ids of the checked tiles, in the order they were checked. */
    public Collection<ItemId> getSelection() {
        // A fresh list each call, so callers can keep or change it without touching the selection;
        // the cast is unchecked, and ids of another type show up only when read.
        return (Collection<ItemId>) new ArrayList<>(selection);
    }

    @Override
    public int getItemCount() {
        return host.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return host.rows.get(position).layout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int layout) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SheetItem item = host.rows.get(position);
        // Every layout used here must inflate to a TextView, or this cast throws.
        TextView view = (TextView) holder.itemView;
        if (item instanceof ButtonItem) {
            ButtonItem button = (ButtonItem) item;
            view.setText(button.text);
            view.setOnClickListener(v -> {
                if (button.onClick != null) {
                    button.onClick.invoke(v);
                }
            });
        } else if (item instanceof TextItem) {
            view.setText(((TextItem) item).text);
        } else if (item instanceof SelectableItem) {
            SelectableItem tile = (SelectableItem) item;
            // With a description, the title and description are combined by prepareLabel;
            // otherwise the title is shown alone.
            view.setText(tile.description == null ? tile.title
                    : ButtonDefaultBackground.Companion.prepareLabel(tile.title, tile.description));
            view.setEnabled(tile.touchable);
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked(selection.contains(tile.id));
            }
            // The listener is set on every bind because recycled holders still carry the previous
            // row's listener.
            view.setOnClickListener(v -> onTileClicked(tile, v));
        }
    }

    /**
     * A radio tile becomes the only checked one; any other tile flips. The tile's own listeners
     * run, then reload.
     */
    public void onTileClicked(SelectableItem tile, View view) {
        boolean checked;
        if (tile.isRadio) {
            selection.clear();
            selection.add(tile.id);
            checked = true;
        } else {
            // For a checkbox tile, add returns false when the id was already present, and the id
            // is then removed. For example, with selection {a}, tapping a leaves {} with checked
            // false, and tapping b gives {a, b} with checked true.
            checked = selection.add(tile.id);
            if (!checked) {
                selection.remove(tile.id);
            }
        }
        // Redrawn before the listeners run, so a radio tap also unchecks the previously checked
        // tile on screen.
        notifyDataSetChanged();
        if (tile.onClick != null) {
            tile.onClick.invoke(view);
        }
        if (tile.onSelected != null) {
            tile.onSelected.invoke(tile.id, checked);
        }
        // Runs on every tile click, after both listeners.
        reload.get();
    }
}

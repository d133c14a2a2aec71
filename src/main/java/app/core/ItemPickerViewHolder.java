/*
 * Shows a bottom-sheet picker whose items are listed in a RecyclerView through a SheetItems
 * adapter. When resumed, it reports the adapter's selection to the sheet's listener. The pending
 * flag starts from the sheet's sticky setting, and while it is true onResume reports nothing. The
 * adapter's reload callback clears pending and refreshes only if the sheet is enabled, while its
 * retry callback always refreshes. onBind resets both views to no layer type, marks the transition
 * finished and passes any preselected items to the adapter's host.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class ItemPickerViewHolder<ItemId> extends BaseItemPicker<BottomSheet<ItemId>> {

    public final SheetItems<ItemId> adapter;
    public boolean pending;

    public ItemPickerViewHolder(HostScope host, BottomSheet<ItemId> picker) {
        super(host, picker, picker.title, picker.dismissible);
        this.pending = picker.sticky;

        // The small image view is looked up only so it can be hidden below.
        final ImageView imageView = sheetView.findViewById(dralalio.launcher.R.id.small_image_view);

        final class ReloadCallback extends Lambda implements Producer {
            public ReloadCallback() {
                super(0);
            }

            @Override
            public Object get() {
                final ItemPickerViewHolder<ItemId> viewHolder = ItemPickerViewHolder.this;
                viewHolder.pending = false;
                if (picker.enabled) {
                    viewHolder.refresh();
                }
                return Unit.INSTANCE;
            }
        }

        final class RetryCallback extends Lambda implements Producer {
            public RetryCallback() {
                super(0);
            }

            @Override
            public Object get() {
                ItemPickerViewHolder.this.refresh();
                return Unit.INSTANCE;
            }
        }

        this.adapter = new SheetItems<>(picker.items,
                new ReloadCallback(),
                new RetryCallback(),
                itemHost);

        imageView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind() {
        sheetView.setLayerType(View.LAYER_TYPE_NONE, null);
        this.scrimView.setLayerType(View.LAYER_TYPE_NONE, null);
        this.transitionRunning = false;
        // With an empty selectableItems list, the adapter's host keeps the items it already has.
        if (!picker.selectableItems.isEmpty()) {
            adapter.host.setItems((List<Object>) (List) picker.selectableItems);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.pending) {
            final Function1 listener = picker.selectionListener;
            if (listener != null) {
                listener.invoke(adapter.getSelection());
            }
        }
    }
}

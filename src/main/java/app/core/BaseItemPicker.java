package app.core;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;

/**
 * A bottom sheet with a title over a list of the picker's rows. onBind runs once the sheet has
 * settled open; refresh redraws the rows and reports through onResume.
 */
public abstract class BaseItemPicker<P extends BottomSheet<?>> extends BottomSheetDialogBase<P> {
    public final P picker;
    public final boolean dismissible;
    public final RecyclerView recyclerView;
    public final SheetItems.ItemHost itemHost;
    /** True until the sheet has settled open. */
    public boolean transitionRunning = true;

    public BaseItemPicker(HostScope host, P picker, CharSequence title, boolean dismissible) {
        super(host, picker, R.layout.dialog_sheet_list);
        this.picker = picker;
        this.dismissible = dismissible;
        ((TextView) sheetView.findViewById(R.id.header_text_view)).setText(title);
        this.recyclerView = sheetView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        this.itemHost = new SheetItems.ItemHost(picker.items);
    }

    @Override
    public boolean isSheetDismissible() {
        return dismissible;
    }

    @Override
    public void clearLayerTypes() {
        super.clearLayerTypes();
        onBind();
    }

    public void onBind() {
    }

    public void onResume() {
    }

    public void refresh() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        onResume();
    }
}

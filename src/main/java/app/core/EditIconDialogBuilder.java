package app.core;

import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The "edit icon or name" dialog of an item: the name is edited in the details sheet's header,
 * and here the item's own icon and name can be restored (the user's name and custom icons go).
 */
public final class EditIconDialogBuilder implements Function1<ConfirmableAction.Builder, Unit> {
    public final ScrollbarHost host;
    public final ItemBase item;

    public EditIconDialogBuilder(DetailsAdapter adapter) {
        this(adapter.host, adapter.item);
    }

    public EditIconDialogBuilder(ScrollbarHost host, ItemBase item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.app_options_edit_icon_or_name);
        ConfirmableAction.Builder.setMessage$default(builder, R.string.details_edit_icon_message, false, 2);
        // Mask 6: one button, with neither secondary nor tertiary text.
        ConfirmableAction.Builder.setButtons$default(builder, R.string.details_reset_icon_and_name, 0, 0,
                new ResetAction(), 6);
        builder.setButtonAction(R.string.button_cancel, null);
        return Unit.INSTANCE;
    }

    /** Restores the item's own name and icon. */
    private final class ResetAction implements Function2<SimpleDialogSheet, View, Unit> {
        @Override
        public Unit invoke(SimpleDialogSheet sheet, View view) {
            ItemDetails.setCustomTitle(item, null);
            final ItemInfoId id = item.itemId;
            final String packageName = item.batchKey.packageName;
            host.repository.execute(transaction -> {
                host.database.customIconDao().delete(id.getItemIndex(), id.getItemType(), packageName);
                return Unit.INSTANCE;
            });
            HomeWallpaper.needsLoad = true;
            DialogManager.tryDismiss(host.dialogManager, sheet.dialog, false, null, 4);
            return Unit.INSTANCE;
        }
    }
}

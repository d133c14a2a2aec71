/*
 * Fills a confirmable-dialog builder with a title, a message and one switch. Flipping the switch
 * writes the home button's icon type to the preferences of the adapter's host. The adapter is used
 * only to reach those preferences.
 */
package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The home button's "use own icon" dialog: FAB_ICON_TYPE 2 shows the button's own icon, 1 the
 * icon of the item in the button's slot.
 */
public final class FabIconDialogBuilder implements Function1<ConfirmableAction.Builder, Unit> {
    public final DetailsAdapter adapter;
    public final boolean ownIcon;

    public FabIconDialogBuilder(DetailsAdapter adapter, boolean ownIcon) {
        this.adapter = adapter;
        this.ownIcon = ownIcon;
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.app_option_fab_use_niagara_icon);
        ConfirmableAction.Builder.setMessage$default(builder, R.string.details_fab_icon_message, false, 2);
        // The switch starts in the state given by ownIcon, and a new Toggle handles every flip.
        builder.setToggleAction(ownIcon, null, new Toggle());
        return Unit.INSTANCE;
    }

    private final class Toggle implements Function2<SimpleDialogSheet, Boolean, Unit> {
        @Override
        public Unit invoke(SimpleDialogSheet sheet, Boolean enabled) {
            // Enabled stores 2 and disabled stores 1. apply() updates the in-memory preferences at
            // once and writes to disk in the background.
            adapter.host.preferences.edit()
                    .putInt("dralalio.launcher.key.FAB_ICON_TYPE", enabled ? 2 : 1)
                    .apply();
            return Unit.INSTANCE;
        }
    }
}

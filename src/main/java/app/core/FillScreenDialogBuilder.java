package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The "fill screen width" dialog of a home widget: it switches the widget between its own width
 * and the full width of the screen, and the home card shows it again.
 */
public final class FillScreenDialogBuilder implements Function1<ConfirmableAction.Builder, Unit> {
    public final boolean filled;
    public final ItemModel widget;

    public FillScreenDialogBuilder(boolean filled, ItemModel widget) {
        this.filled = filled;
        this.widget = widget;
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.app_options_widget_fill_screen);
        ConfirmableAction.Builder.setMessage$default(builder, R.string.details_fill_screen_message, false, 2);
        builder.setToggleAction(filled, null, new Toggle());
        return Unit.INSTANCE;
    }

    private final class Toggle implements Function2<SimpleDialogSheet, Boolean, Unit> {
        @Override
        public Unit invoke(SimpleDialogSheet sheet, Boolean enabled) {
            ItemDetails.setMode(widget, enabled ? ItemDetails.WIDGET_MODE_FILL_SCREEN : ItemDetails.WIDGET_MODE_DEFAULT);
            HomeWallpaper.needsLoad = true;
            ScrollbarHost host = sheet.services;
            // The mode is kept in the widget's row, so the widget keeps it after a restart
            host.repository.execute(transaction -> {
                host.database.getWidgetDao().insert(widget.getEntity());
                return Unit.INSTANCE;
            });
            TreeItem home = host.itemRegistry.get(HomeTarget.HOME);
            if (home instanceof AtAGlanceCard) {
                ((AtAGlanceCard) home).refreshWidgetItem();
            }
            return Unit.INSTANCE;
        }
    }
}

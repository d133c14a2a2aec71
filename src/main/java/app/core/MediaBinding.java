/*
 * A model of the home screen's widget row in the WIDGET section. bind looks up the provider of the
 * widget's id and gets its view from a single AppWidgetHost that all rows share. It then sets the
 * row's height. sameAs treats two rows as the same only when they hold the same widget object and
 * the same height.
 */
package app.core;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.ViewGroup;

/**
 * The widget row: the widget of the widget slot, shown at the given height in pixels (0 for the
 * widget's own height).
 */
public final class MediaBinding extends EpoxyModel implements SectionedItem {
    // The host id the home screen's widgets are bound under
    public static final int HOST_ID = 1024;
    /**
     * Created lazily by host() and shared by every row. The synchronized method guards it.
     */
    private static AppWidgetHost widgetHost;

    public final ItemModel widget;
    public final int height;

    public MediaBinding(ScrollbarHost host, ItemModel widget, int height) {
        super(host, 18, 3L);
        this.widget = widget;
        this.height = height;
    }

    public static synchronized AppWidgetHost host(Context context) {
        if (widgetHost == null) {
            // Uses the application context, so the shared host holds no activity. Listening starts
            // once, when the host is made.
            widgetHost = new AppWidgetHost(context.getApplicationContext(), HOST_ID);
            widgetHost.startListening();
        }
        return widgetHost;
    }

    @Override
    public HomeSection getSection() {
        return HomeSection.WIDGET;
    }

    @Override
    public int getSortKey() {
        return 0;
    }

    @Override
    public void bind(HomeTileAdapter.TileViewHolder holder) {
        // Holders of any other type are left untouched.
        if (!(holder instanceof WidgetViewHolder)) {
            return;
        }
        Context context = holder.itemView.getContext();
        int widgetId = widget.getWidgetId();
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
        // Null when no provider is bound to this id any more; the row then stays empty.
        if (info == null) {
            return;
        }
        AppWidgetHostView view = host(context).createView(context, widgetId, info);
        ((WidgetViewHolder) holder).setWidgetView(view);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null) {
            // A height of 0 or less wraps the widget's content. A height of 300 makes the row 300
            // pixels tall.
            params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public boolean sameAs(EpoxyModel other) {
        // Widgets are compared by reference, so an equal but separate ItemModel counts as a
        // different row.
        return other instanceof MediaBinding && ((MediaBinding) other).widget == widget
                && ((MediaBinding) other).height == height;
    }
}

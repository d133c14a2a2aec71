package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dralalio.launcher.R;

/**
 * A tile that hosts a widget's view in its widget_container frame.
 */
public final class WidgetViewHolder extends HomeTileAdapter.TileViewHolder {
    public final FrameLayout widgetContainer;

    public WidgetViewHolder(ScrollbarHost host, TileModel tileModel, View view) {
        super(host, tileModel, view, false);
        this.widgetContainer = view.findViewById(R.id.widget_container);
    }

    /**
     * Shows the given placed widget: its view comes from the launcher's widget host. A widget
     * whose provider is gone leaves the tile as it is.
     */
    public void bindWidget(ItemModel model) {
        android.content.Context context = itemView.getContext();
        int widgetId = model.getWidgetId();
        android.appwidget.AppWidgetProviderInfo info =
                android.appwidget.AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
        if (info == null) {
            return;
        }
        setWidgetView(host.widgetManager.getAppWidgetHost().createView(context, widgetId, info));
    }

    /**
     * Shows the given widget view, taking it from any tile that showed it before.
     */
    public void setWidgetView(View widgetView) {
        if (widgetView.getParent() == widgetContainer) {
            return;
        }
        if (widgetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) widgetView.getParent()).removeView(widgetView);
        }
        widgetContainer.removeAllViews();
        widgetContainer.addView(widgetView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

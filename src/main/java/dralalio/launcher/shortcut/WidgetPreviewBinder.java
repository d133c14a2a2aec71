/*
 * Fills the widget preview layout of the add-item dialog. It reads the request's
 * AppWidgetProviderInfo and hands it, with the icon and text views, to a WidgetBindBlock launched
 * on the activity scope; this method sets nothing on the views itself.
 */
package dralalio.launcher.shortcut;

import android.appwidget.AppWidgetProviderInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.CoroutineLauncher;
import kotlin.jvm.functions.Function2;
import app.core.SimpleDialogSheet;
import kotlin.Unit;

import dralalio.launcher.R;

public final class WidgetPreviewBinder implements Function2<SimpleDialogSheet, View, Unit> {

    public final AddItemActivity activity;

    public WidgetPreviewBinder(AddItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(SimpleDialogSheet dialogSheet, View view) {
        AppCompatImageView iconImageView = view.findViewById(R.id.icon_image_view);
        TextView contentTextView = view.findViewById(R.id.content_text_view);

        // getAppWidgetProviderInfo is non-null only for widget requests, which is the only branch
        // that installs this binder.
        AppWidgetProviderInfo info = this.activity.pinItemRequest.getAppWidgetProviderInfo(this.activity);
        CoroutineLauncher.launch(this.activity, null, null, new WidgetBindBlock(
                this.activity, info, dialogSheet,
                iconImageView, contentTextView, null), 3, null);

        return Unit.INSTANCE;
    }
}

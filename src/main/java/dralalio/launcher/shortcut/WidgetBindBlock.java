/*
 * Fills a preview from a widget provider's info: the icon loaded for the activity's display
 * density, and the label read through the package manager. Invoking it finishes at once with Unit,
 * without suspending, whether or not anything was shown. Because it writes to the views directly,
 * it has to run on the main thread.
 */
package dralalio.launcher.shortcut;

import android.appwidget.AppWidgetProviderInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.SimpleDialogSheet;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that puts the widget's icon and label into the preview.
 */
public final class WidgetBindBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final AddItemActivity activity;
    public final AppWidgetProviderInfo info;
    public final SimpleDialogSheet sheet;
    public final AppCompatImageView iconView;
    public final TextView labelView;

    public WidgetBindBlock(AddItemActivity activity, AppWidgetProviderInfo info, SimpleDialogSheet sheet,
                           AppCompatImageView iconView, TextView labelView, Continuation<? super Unit> continuation) {
        this.activity = activity;
        this.info = info;
        this.sheet = sheet;
        this.iconView = iconView;
        this.labelView = labelView;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // A request that has no provider info any more shows no preview.
        if (info != null) {
            // The density in dpi tells loadIcon which of the provider package's icon resources to
            // use, so the preview matches this screen.
            int density = activity.getResources().getDisplayMetrics().densityDpi;
            iconView.setImageDrawable(info.loadIcon(activity, density));
            labelView.setText(info.loadLabel(activity.getPackageManager()));
        }
        return Unit.INSTANCE;
    }
}

/*
 * Fills the shortcut preview layout of the add-item dialog. It wraps the request's ShortcutInfo in
 * a PinnedShortcutItem and sets the resolved label at once, then leaves the icon to an
 * IconLoadBlock launched on the activity scope.
 */
package dralalio.launcher.shortcut;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.CoroutineLauncher;
import kotlin.jvm.functions.Function2;
import app.core.SimpleDialogSheet;
import app.core.SingleShortcut;
import kotlin.Unit;

import dralalio.launcher.R;

public final class ShortcutPreviewBinder implements Function2<SimpleDialogSheet, View, Unit> {

    public final AddItemActivity activity;

    public ShortcutPreviewBinder(AddItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(SimpleDialogSheet dialogSheet, View view) {
        AppCompatImageView iconImageView = view.findViewById(R.id.icon_image_view);
        TextView contentTextView = view.findViewById(R.id.content_text_view);

        // getShortcutInfo is non-null only for shortcut requests, and this binder is installed
        // only in the shortcut branch.
        PinnedShortcutItem shortcutItem = new PinnedShortcutItem(
                dialogSheet.services, dialogSheet.services.appRegistry,
                this.activity.pinItemRequest.getShortcutInfo());

        contentTextView.setText(SingleShortcut.LabelResolver.resolveLabel(shortcutItem));
        CoroutineLauncher.launch(this.activity, null, null,
                new IconLoadBlock(iconImageView, dialogSheet, shortcutItem, null), 3, null);
        return Unit.INSTANCE;
    }
}

/*
 * Dialog-closed callback that finishes AddItemActivity unless its finishOnDismiss flag was
 * cleared, as the widget confirm path does.
 */
package dralalio.launcher.shortcut;

import app.core.DialogResult;
import kotlin.jvm.functions.Function2;
import app.core.SimpleDialogSheet;
import kotlin.Unit;

public final class FinishOnDismissAction implements Function2<SimpleDialogSheet, DialogResult, Unit> {

    public final AddItemActivity activity;

    public FinishOnDismissAction(AddItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(SimpleDialogSheet dialogSheet, DialogResult result) {
        if (this.activity.finishOnDismiss) {
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}

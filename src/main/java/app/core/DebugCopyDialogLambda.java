/*
 * Fills in a ConfirmableAction.Builder that is passed in as the lambda argument. It copies the
 * captured title and text into the builder and clears its checked flag. It adds a copy button
 * whose action is a CopyTextAction on that same text, and a cancel button with no action.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class DebugCopyDialogLambda extends Lambda implements Function1 {
    public final CharSequence title;
    public final String text;

    public DebugCopyDialogLambda(CharSequence title, String text) {
        super(1);
        this.title = title;
        this.text = text;
    }

    @Override
    public Object invoke(Object value) {
        ConfirmableAction.Builder builder = (ConfirmableAction.Builder) value;
        builder.titleText = this.title;
        builder.messageText = this.text;
        builder.checked = false;
        ConfirmableAction.Builder.setButtons$default(builder, dralalio.launcher.R.string.dialog_debug_copy,
                0, 0, new CopyTextAction(this.text), 6);
        builder.setButtonAction(dralalio.launcher.R.string.button_cancel, null);
        return Unit.INSTANCE;
    }
}

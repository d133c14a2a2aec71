package app.core;

import android.view.View;

import kotlin.jvm.functions.Function2;

/**
 * Click on one of a SimpleDialogSheet's buttons: 0 is the positive button, 1 the negative one.
 * Records the result, runs the button's action, if any, and closes the dialog if it closes on a
 * button press.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final SimpleDialogSheet sheet;
    public final ConfirmableAction params;
    public final int index;

    public DialogButtonClickListener(SimpleDialogSheet sheet, ConfirmableAction params, int index) {
        this.sheet = sheet;
        this.params = params;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        Function2<SimpleDialogSheet, View, ?> action = index == 0 ? params.positiveAction : params.negativeAction;
        sheet.result = index == 0 ? DialogResult.POSITIVE : DialogResult.NEGATIVE;
        if (action != null) {
            action.invoke(sheet, view);
        }
        if (params.dismissible) {
            sheet.dismissDialog();
        }
    }
}

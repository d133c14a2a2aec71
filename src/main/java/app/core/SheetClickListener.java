package app.core;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A tap beside the sheet hides it, if the sheet may be dismissed; once hidden, the dialog goes.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final BottomSheetDialogBase<?> dialog;

    public SheetClickListener(BottomSheetDialogBase<?> dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isSheetDismissible()) {
            dialog.getSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}

package app.core;

import android.view.View;
import android.widget.TextView;

import dralalio.launcher.R;

/**
 * The presenter of the search permission dialog: a sheet whose one button agrees (and opts in to analytics), the dialog's state, the scope that waits for the
 * request's answer (the presenter's own), and the step that follows once the user has agreed.
 */
public final class AnalyticsArgs extends BottomSheetDialogBase<PermissionDialogState> {
    public final PermissionDialogState state;

    public AnalyticsArgs(HostScope host, PermissionDialogState state) {
        super(host, state, R.layout.dialog_sheet_simple);
        this.state = state;
        ((TextView) sheetView.findViewById(R.id.header_text_view)).setText(R.string.search_permission_title);
        ((TextView) sheetView.findViewById(R.id.content_text_view)).setText(R.string.search_permission_message);
        TextView agree = sheetView.findViewById(R.id.button_positive);
        agree.setText(R.string.search_permission_agree);
        agree.setOnClickListener(new ActionClickListener(new AnalyticsTarget(false), this));
        for (int id : new int[]{R.id.large_image_view, R.id.small_image_view, R.id.pro_badge,
                R.id.positive_button_subtext, R.id.button_negative}) {
            sheetView.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Goes on to the step that follows the opt-in: the dialog closes and the home data may be
     * used again.
     */
    public void proceed() {
        dismissDialog();
        services.databaseHelper.release();
    }
}

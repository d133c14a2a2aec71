/*
 * Shows a status sheet inflated from the purchase_sheet_status layout. When bound, it displays the
 * missing-Play-Services message and a learn-more button whose clicks go to a LearnMoreListener
 * holding this sheet.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import dralalio.launcher.R;

/**
 * Permits the user to learn more about Play Services errors.
 */
public final class PlayServicesErrorSheet extends PurchaseFailureHolder {

    public PlayServicesErrorSheet(LifecycleArgs lifecycleArgs) {
        super(lifecycleArgs, R.layout.purchase_sheet_status);
    }

    @Override
    public void bindViews() {
        TextView statusMsg = getStatusView();
        // Visibility is set explicitly, so the message and the button show whatever their
        // visibility in the layout.
        statusMsg.setVisibility(View.VISIBLE);
        statusMsg.setText(context.getText(R.string.error_no_play_services));

        TextView actionButton = actionView;
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(context.getText(R.string.button_learn_more));
        actionButton.setOnClickListener(new LearnMoreListener(this));
    }
}

/*
 * On a tap, opens the Play services store listing through the store app's market link, then
 * through the web page when no app takes that; if both fail, the failure is only logged.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the Google Play services page in the Play Store, else in the browser.
 */
public final class LearnMoreListener implements View.OnClickListener {
    public final PlayServicesErrorSheet sheet;

    public LearnMoreListener(PlayServicesErrorSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        Context context = sheet.context;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent gets new data, so the new-task flag still holds.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException noBrowser) {
                ErrorLogger.log(noBrowser, null);
            }
        }
    }
}

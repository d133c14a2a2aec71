/*
 * Looks up the launch intent of the hard-coded search app package, adds task flags and source
 * bounds taken from the tapped view, and starts the app with that view's launch animation options.
 * When the package has no launch intent, or the start throws ActivityNotFoundException, the same
 * short error toast is shown instead.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import dralalio.launcher.R;

/**
 * Opens the Google app, whose home shows the news feed.
 */
public final class NavigationHelper {
    private NavigationHelper() {
    }

    public static void open(Context context, View view) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
        if (intent == null) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT);
            return;
        }
        GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1);
        // Without a view, no source bounds are set.
        intent.setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
        try {
            context.startActivity(intent, Animations.INSTANCE.getOptions(view));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT);
        }
    }
}

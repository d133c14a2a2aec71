/*
 * Shares the armed flag with the long-press listener through a Ref. Each tap while armed clears it
 * first, draws the content root into a new bitmap, and passes that bitmap to the controller to
 * save under a timestamped name.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import dralalio.launcher.ui.HomeActivity;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Ref;

/**
 * A tap on the armed screenshot corner saves the home screen, without the corner itself, as a
 * PNG in the pictures folder; an unarmed tap does nothing.
 */
public final class ScreenshotClickListener implements View.OnClickListener {
    public final Ref.ObjectRef<Boolean> armed;
    public final HomeActivity activity;
    public final Ref.ObjectRef<View> listenerView;
    public final HomeScreenshotController controller;

    public ScreenshotClickListener(Ref.ObjectRef<Boolean> armed, HomeActivity activity,
                                   Ref.ObjectRef<View> listenerView, HomeScreenshotController controller) {
        this.armed = armed;
        this.activity = activity;
        this.listenerView = listenerView;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        if (!Boolean.TRUE.equals(armed.element)) {
            return;
        }
        // The flag is cleared before the checks below, so one long press allows one attempt even
        // if that attempt returns early.
        armed.element = Boolean.FALSE;
        ViewGroup root = activity.contentRoot;
        // Bitmap.createBitmap throws for a zero width or height.
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        View corner = listenerView.element;
        // A missing corner counts as gone, and its visibility is only restored when it exists.
        int visibility = corner == null ? View.GONE : corner.getVisibility();
        if (corner != null) {
            // INVISIBLE keeps the layout as it is while leaving the corner out of the drawing.
            corner.setVisibility(View.INVISIBLE);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (corner != null) {
            corner.setVisibility(visibility);
        }
        // Locale.US keeps the digits ASCII; two shots within one second get the same name.
        String name = "home_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
        try {
            HomeScreenshotController.saveImage(controller, name, new ScreenshotWriter(bitmap));
        } catch (FileNotFoundException e) {
            // A failed save is reported, and nothing is shown to the user.
            ErrorReporter.report(e, null);
        }
    }
}

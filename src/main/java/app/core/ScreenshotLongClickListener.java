package app.core;

import android.view.View;

import dralalio.launcher.ui.HomeActivity;

import kotlin.jvm.internal.Ref;

/**
 * A long press on the home screen's screenshot corner arms it: the next tap there takes the
 * screenshot.
 */
public final class ScreenshotLongClickListener implements View.OnLongClickListener {
    public final HomeActivity activity;
    public final Ref.ObjectRef<Boolean> armed;

    public ScreenshotLongClickListener(HomeActivity activity, Ref.ObjectRef<Boolean> armed) {
        this.activity = activity;
        this.armed = armed;
    }

    @Override
    public boolean onLongClick(View view) {
        armed.element = Boolean.TRUE;
        return true;
    }
}

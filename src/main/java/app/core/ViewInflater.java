package app.core;

import android.graphics.Rect;
import android.view.View;

public final class ViewInflater {
    private ViewInflater() {
    }

    /**
     * The view's bounds on screen, as an Intent's source bounds.
     */
    public static Rect getSourceBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static Rect getBounds(View view) {
        return getSourceBounds(view);
    }

    public static Rect boundsOf(View view) {
        return getSourceBounds(view);
    }

    /**
     * Inflates the layout with the parent's context and layout params; bit 2 of defaults makes
     * attachToRoot false.
     */
    public static View inflate(android.view.ViewGroup parent, int layoutRes, boolean attachToRoot, int defaults) {
        if ((defaults & 2) != 0) {
            attachToRoot = false;
        }
        return android.view.LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, attachToRoot);
    }
}

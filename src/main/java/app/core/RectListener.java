/*
 * Callback that receives a Rect when a watched rectangle changes.
 */
package app.core;

import android.graphics.Rect;

public interface RectListener {
    void onRectChanged(Rect rect);
}

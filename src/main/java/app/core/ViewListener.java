/*
 * Callback pair notified when a view of type T is hidden or shown.
 */
package app.core;

import android.view.View;

public interface ViewListener<T extends View> {
    void onHidden(T view);

    void onShown(T view);
}

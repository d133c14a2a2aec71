package app.core;

import android.view.View;

/**
 * The listener receives the affected view on each visibility change.
 */
public interface ViewListener<T extends View> {
    void onHidden(T t);

    void onShown(T t);
}

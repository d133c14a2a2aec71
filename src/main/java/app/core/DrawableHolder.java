/*
 * Lets callers read and replace the Drawable that an implementing object keeps.
 */
package app.core;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {
    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}

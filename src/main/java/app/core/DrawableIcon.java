package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * The home button's icon: the given drawable, drawn over the button's whole area.
 */
public final class DrawableIcon extends InsetDrawable {
    public DrawableIcon(Drawable drawable) {
        super(drawable, 0);
    }
}

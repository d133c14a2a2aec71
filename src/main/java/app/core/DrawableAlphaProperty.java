/*
 * An animation property that reads and writes a Drawable's integer alpha, shared as the ALPHA
 * instance so animators can fade drawables.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.util.Property;


public class DrawableAlphaProperty extends Property {
    public static final Property<Drawable, Integer> ALPHA = new DrawableAlphaProperty();

    public DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Override
    public Object get(Object drawable) {
        // Drawable alpha runs from 0 for transparent to 255 for opaque.
        return ((Drawable) drawable).getAlpha();
    }

    @Override
    public void set(Object drawable, Object value) {
        ((Drawable) drawable).setAlpha((Integer) value);
    }
}

/*
 * Wraps a drawable in a zero-inset InsetDrawable that paints it rotated about the centre of its
 * bounds. The companion's loadTinted loads a drawable resource, gives it its own tint and wraps
 * it. The static loadTinted forwards to the instance method and passes 0 instead of the angle when
 * its flag is set.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An icon tinted in the text colour shown on the wallpaper (the theme's textColorPrimary), turned
 * by a fixed angle, like the expand arrow of a tile.
 */
public final class ArrowIconFactory extends InsetDrawable {
    public static final Companion Companion = new Companion(null);

    public final float rotation;

    public ArrowIconFactory(Drawable icon, float rotation) {
        // An inset of 0 keeps the wrapped icon filling the same bounds, so only the rotation
        // changes how it looks.
        super(icon, 0);
        this.rotation = rotation;
    }

    @Override
    public void draw(Canvas canvas) {
        if (rotation == 0f) {
            super.draw(canvas);
            return;
        }
        Rect bounds = getBounds();
        // Restoring to the saved count undoes the rotation, so later drawing on the same canvas is
        // not turned; for example, 90 on 24x24 bounds turns around (12, 12).
        int save = canvas.save();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Bit 4 of defaults makes rotation 0.
         */
        public static ArrowIconFactory loadTinted(Companion companion, int drawableRes, Context context, float rotation, int defaults) {
            return companion.loadTinted(drawableRes, context, (defaults & 4) != 0 ? 0f : rotation);
        }

        public ArrowIconFactory loadTinted(int drawableRes, Context context, float rotation) {
            // mutate gives this drawable its own state, so the tint below does not reach other
            // drawables loaded from the same resource.
            Drawable icon = context.getDrawable(drawableRes).mutate();
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true)) {
                // A colour resource is loaded by id, possibly as a state list, and an inline
                // colour (resourceId 0) becomes a one-colour list; if the attribute does not
                // resolve, the icon keeps its own colours.
                ColorStateList tint = value.resourceId != 0
                        ? context.getColorStateList(value.resourceId)
                        : ColorStateList.valueOf(value.data);
                icon.setTintList(tint);
            }
            return new ArrowIconFactory(icon, rotation);
        }
    }
}

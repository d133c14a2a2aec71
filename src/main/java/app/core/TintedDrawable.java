/*
 * Paints a filled rectangle of one colour over the whole bounds, then a tinted icon centred on it
 * at iconScale of the bounds' width and height. Changing the bounds is what places the icon, so
 * setBounds must run before draw.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn in one colour, at a fraction of the size, centred on a square of another colour
 * (the placeholder artwork of the media card).
 */
public final class TintedDrawable extends Drawable {
    public final Drawable icon;
    public final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float iconScale;

    public TintedDrawable(Drawable icon, int backgroundColor, int iconColor, float iconScale) {
        // mutate gives this icon its own state, so the tint below does not recolour other
        // drawables loaded from the same resource.
        this.icon = icon.mutate();
        this.icon.setTint(iconColor);
        this.background.setColor(backgroundColor);
        this.iconScale = iconScale;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The sizes are cut down to whole pixels and the leftover is split on both sides. For
        // example, bounds of 100 by 80 at scale 0.5 give an icon of 50 by 40, inset 25 from the
        // left and 20 from the top.
        int w = (int) (bounds.width() * iconScale);
        int h = (int) (bounds.height() * iconScale);
        int left = bounds.left + (bounds.width() - w) / 2;
        int top = bounds.top + (bounds.height() - h) / 2;
        icon.setBounds(left, top, left + w, top + h);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), background);
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the icon takes the filter; the background keeps its own colour.
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a filled circle and then the wrapped drawable on top of it, sized as a square centered on
 * that circle. The circle's center, radius and paint come from the base class. The constructor
 * tints the inner drawable and copies this drawable's visibility, state and level onto it before
 * invalidating. Intrinsic and minimum sizes all come from the inner drawable. updateBounds lets
 * the base class handle the new rect first, then places the inner drawable from the current
 * center.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Overlay to render a circular background behind the main drawable.
 *
 * [scale] - Amount to scale the main drawable relative to the width of the bounds.
 */
public final class CircleBadgeDrawable extends BaseBadgeDrawable {
    public final Drawable drawable;
    public final float scale;

    public CircleBadgeDrawable(Context context, Drawable drawable, int drawableColor, int badgeColor, float scale, float borderWidth) {
        super(context, badgeColor, borderWidth);

        this.drawable = drawable;
        this.scale = scale;
        drawable.setTint(drawableColor);
        drawable.setVisible(isVisible(), true);
        drawable.setState(getState());
        drawable.setLevel(getLevel());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is drawn first so the inner drawable paints over it.
        canvas.drawCircle(centerX, centerY, radius, paint);
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    @Override
    public void updateBounds(Rect rect) {
        super.updateBounds(rect);

        float size = rect.width();
        // Only the width sets the size, so the height has no effect: with scale 0.5 and a width of
        // 100, scaledRadius is 25 and the inner drawable gets a 50-pixel square around the center.
        // The int casts truncate the edges toward zero.
        float scaledRadius = scale / 2f * size;
        drawable.setBounds(
                (int) (centerX - scaledRadius),
                (int) (centerY - scaledRadius),
                (int) (centerX + scaledRadius),
                (int) (centerY + scaledRadius));
    }

    /**
     * The Companion holds no members.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}

package app.core;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle in the badge colour, centred in the bounds and inset by the border width;
 * subclasses draw on top of it and lay out their parts in updateBounds.
 */
public abstract class BaseBadgeDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float borderWidth;
    public float centerX;
    public float centerY;
    public float radius;

    public BaseBadgeDrawable(Context context, int badgeColor, float borderWidth) {
        this.borderWidth = borderWidth * context.getResources().getDisplayMetrics().density;
        paint.setColor(badgeColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    /** Places the circle for rect; called on every bounds change. */
    public void updateBounds(Rect rect) {
        centerX = rect.exactCenterX();
        centerY = rect.exactCenterY();
        radius = Math.max(0f, Math.min(rect.width(), rect.height()) / 2f - borderWidth);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Holds the bitmap in a clamped shader set on the paint at construction. Each draw rebuilds the
 * shader's matrix from the current bounds, so the image always stretches to fill them, and
 * drawRoundRect cuts the corners. The intrinsic size is the bitmap's size scaled to the screen
 * density.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn scaled to the bounds with rounded corners. The bitmap's size is public so
 * callers can keep its aspect ratio.
 */
public class RoundedBitmapDrawable extends Drawable {
    public final Bitmap bitmap;
    public final int bitmapWidth;
    public final int bitmapHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public float cornerRadius;

    private final BitmapShader shader;
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = res.getDisplayMetrics().densityDpi;
        // The size is scaled from the bitmap's own density to the display's: a 100-pixel-wide
        // bitmap marked 160 dpi gives 300 on a 480 dpi screen.
        this.bitmapWidth = bitmap.getScaledWidth(density);
        this.bitmapHeight = bitmap.getScaledHeight(density);
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // invalidateSelf asks the attached view to redraw with the new radius.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // This uses the raw pixel size, not the scaled one, and each axis on its own: a 50x50
        // bitmap in 200x100 bounds is scaled by 4 and 2, so it is stretched.
        matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        // The translation comes after the scale so the bitmap's corner lands on the bounds'
        // top-left.
        matrix.postTranslate(rect.left, rect.top);
        shader.setLocalMatrix(matrix);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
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
        // Translucent, since the cut corners leave pixels undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws one bitmap through a single Paint that holds the alpha and color filter callers set, and
 * draw stretches the whole bitmap into the current bounds.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * An icon held as a bitmap, drawn scaled to the bounds; its intrinsic size is the bitmap's.
 */
class IconBitmapDrawable(val bitmap: Bitmap) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * The drawable is translucent whenever the bitmap has an alpha channel or alpha is below 255,
     * so after setAlpha(128) even an opaque bitmap reports TRANSLUCENT.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = if (bitmap.hasAlpha() || paint.alpha < 255) PixelFormat.TRANSLUCENT else PixelFormat.OPAQUE

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height
}

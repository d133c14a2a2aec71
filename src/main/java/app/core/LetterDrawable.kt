/*
 * Draws a filled circle sized to the smaller side of its bounds, then the optional icon centred on
 * it in a square that takes scale of the circle's diameter. The icon's tint is set once, at
 * construction. The intrinsic size is a fixed 40 dp. Alpha reaches both the circle and the icon,
 * while a colour filter reaches only the circle.
 */
package app.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

/**
 * An icon drawn in the middle of a filled circle: the icon tinted with [iconColor] (none when
 * it is 0), the circle in [backgroundColor]; the icon takes [scale] of the circle's size.
 */
class LetterDrawable @JvmOverloads constructor(
    context: Context,
    private val icon: Drawable?,
    private val iconColor: Int,
    backgroundColor: Int,
    private val scale: Float = 0.6f
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
    /**
     * 40 dp in pixels, truncated: at density 2.75 this is 110.
     */
    private val size = (40 * context.resources.displayMetrics.density).toInt()

    init {
        if (icon != null && iconColor != 0) {
            // mutate() keeps the tint off other drawables that share this icon's state; SRC_IN
            // keeps the icon's shape and fills it with iconColor.
            icon.mutate().colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun draw(canvas: Canvas) {
        val area = bounds
        // Bounds of 100 by 80 give a radius of 40.
        val radius = minOf(area.width(), area.height()) / 2f
        canvas.drawCircle(area.exactCenterX(), area.exactCenterY(), radius, paint)
        icon?.let {
            // With radius 40 and scale 0.6, half is 24, so the icon gets a 48-pixel square.
            val half = (radius * scale).toInt()
            val cx = area.centerX()
            val cy = area.centerY()
            it.setBounds(cx - half, cy - half, cx + half, cy + half)
            it.draw(canvas)
        }
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        icon?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The icon keeps its own tint.
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}

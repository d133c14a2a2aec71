/*
 * Wraps a drawable so it draws scaled about the centre of its bounds, while reporting the wrapped
 * drawable's size and opacity as its own and passing alpha and colour filter on to it.
 */
package core

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Draws an icon scaled about the centre of its bounds.
 */
class ScaledIconDrawable(val drawable: Drawable, val scale: Float) : Drawable() {

  override fun onBoundsChange(bounds: Rect) {
    drawable.bounds = bounds
  }

  override fun draw(canvas: Canvas) {
    val save = canvas.save()
    // Scaling the canvas rather than the bounds keeps both drawables on the same rect: at scale
    // 0.5 on bounds 0..100 the icon fills 25..75, and restoreToCount undoes the scale for later
    // drawing.
    canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY())
    drawable.draw(canvas)
    canvas.restoreToCount(save)
  }

  override fun setAlpha(alpha: Int) {
    drawable.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    drawable.colorFilter = colorFilter
  }

  @Suppress("DEPRECATION")
  override fun getOpacity(): Int = drawable.opacity

  override fun getIntrinsicWidth(): Int = drawable.intrinsicWidth

  override fun getIntrinsicHeight(): Int = drawable.intrinsicHeight

  companion object {
    /**
     * Wraps [drawable] drawn at [scale] times its bounds, laid out in the direction of
     * [context]'s configuration.
     */
    @JvmStatic
    fun create(drawable: Drawable, context: Context, scale: Float): ScaledIconDrawable {
      val icon = ScaledIconDrawable(drawable, scale)
      // Setting the bounds passes the intrinsic size on to the wrapped drawable through
      // onBoundsChange.
      icon.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        drawable.setLayoutDirection(context.resources.configuration.layoutDirection)
      }
      return icon
    }
  }
}

/*
 * Builds letter avatars. create takes the first character of the trimmed name, upper-cased, and
 * returns a drawable that paints a circle in the given colour with that letter centred on it. Its
 * intrinsic size is sizePx on both sides.
 */
package app.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * How the credits draw a person: a filled circle in the person's colour with the first letter of
 * the name in white.
 */
class AvatarConfig(context: Context) {
    val textColor = Color.WHITE
    /**
     * This is 40dp in pixels; for example, density 2.75 gives 110.
     */
    val sizePx = (40 * context.resources.displayMetrics.density).toInt()

    /**
     * A blank name gives an empty letter, so only the circle is drawn.
     */
    fun create(name: String, color: Int): Drawable = LetterAvatar(name.trim().take(1).uppercase(), color)

    private inner class LetterAvatar(val letter: String, val color: Int) : Drawable() {
        private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = this@LetterAvatar.color }
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = textColor
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val area = bounds
            // The circle fits the shorter side, so non-square bounds still get a round, centred
            // circle.
            val radius = minOf(area.width(), area.height()) / 2f
            canvas.drawCircle(area.exactCenterX(), area.exactCenterY(), radius, circle)
            text.textSize = radius
            // Ascent is negative, so subtracting the mean of descent and ascent lowers the
            // baseline until the glyph sits vertically centred.
            canvas.drawText(letter, area.exactCenterX(), area.exactCenterY() - (text.descent() + text.ascent()) / 2, text)
        }

        override fun setAlpha(alpha: Int) {
            // Both paints take the alpha, and below the colour filter, so the circle and the
            // letter change together.
            circle.alpha = alpha
            text.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circle.colorFilter = colorFilter
            text.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        override fun getIntrinsicWidth(): Int = sizePx

        override fun getIntrinsicHeight(): Int = sizePx
    }
}

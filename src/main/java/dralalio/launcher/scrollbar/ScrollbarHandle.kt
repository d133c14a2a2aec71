/*
 * Draws a dark grey disc as wide as the view's shorter side and centres the current section on it,
 * either as a letter or as an icon. Assigning currentSection both switches visibility and asks for
 * a redraw, so callers only have to set it.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.core.SectionStyle
import core.AlphabeticSection
import core.IconSection

/**
 * The bubble beside the scrollbar that shows the section under the finger while dragging: its
 * letter, or its icon. Hidden while no section is set.
 */
class ScrollbarHandle(context: Context, attrs: AttributeSet?) : View(context, attrs) {

  private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
    textAlign = Paint.Align.CENTER
  }

  var currentSection: SectionStyle? = null
    set(value) {
      field = value
      visibility = if (value == null) INVISIBLE else VISIBLE
      invalidate()
    }

  init {
    visibility = INVISIBLE
  }

  override fun onDraw(canvas: Canvas) {
    val section = currentSection ?: return
    val radius = minOf(width, height) / 2f
    val cx = width / 2f
    val cy = height / 2f
    canvas.drawCircle(cx, cy, radius, bubblePaint)
    when (section) {
      is AlphabeticSection -> {
        textPaint.textSize = radius
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically; with
        // ascent -30 and descent 8, the text is drawn 11 pixels below cy.
        canvas.drawText(section.label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
      }
      is IconSection -> {
        val icon = section.tintedIcon ?: section.icon
        // The icon is a square whose side equals the radius: a 100 by 80 view gives a radius of
        // 40, so half is 20 and the square is 40 pixels.
        val half = (radius / 2).toInt()
        icon.setBounds(cx.toInt() - half, cy.toInt() - half, cx.toInt() + half, cy.toInt() + half)
        icon.draw(canvas)
      }
    }
  }
}

package app.core

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import dralalio.launcher.icon.IconPack

/**
 * The built-in pack that draws every app as a plain dot; the dot's colour comes from the
 * package name, so one app keeps one colour.
 */
class DotsIconPack(private val context: Context) : IconPack() {
    override fun getIcon(component: ComponentName, density: Int): Drawable {
        val size = (48 * context.resources.displayMetrics.density).toInt()
        val hue = ((component.packageName.hashCode() % 360) + 360) % 360
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(android.graphics.Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.55f, 0.85f)))
            setSize(size, size)
        }
    }
}

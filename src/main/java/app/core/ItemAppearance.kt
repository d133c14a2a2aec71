package app.core

import android.graphics.drawable.Drawable

/**
 * How a row or a scrollbar section looks: its icon, its label, and the icon of the action it
 * offers (null for none).
 */
interface ItemAppearance {
    val icon: Drawable?
    val label: CharSequence
    val actionIcon: Drawable?
}

package app.core

import android.graphics.drawable.Drawable

/**
 * A fixed appearance: the given icon, label and action icon.
 */
class ItemInfo(
    override val icon: Drawable?,
    override val label: CharSequence,
    override val actionIcon: Drawable? = null,
) : ItemAppearance

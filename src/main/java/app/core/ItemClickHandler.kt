package app.core

import android.graphics.drawable.Drawable

/**
 * The home row of an app drawn with a given icon, as the look settings preview it; without one
 * the tile keeps no icon.
 */
class ItemClickHandler(host: ScrollbarHost, item: ActivityEntry, private val iconDrawable: Drawable?) :
    ComponentItem(host, HomeSection.FAVORITES, 0, 0, item) {

    fun setHideLabels(hide: Boolean) = setHideLabel(hide)

    /** Shows the row in the tile [factory] made. */
    fun attach(factory: ItemFactory) {
        factory.bind(this)
        factory.holder.iconImageView?.setImageDrawable(iconDrawable)
    }
}

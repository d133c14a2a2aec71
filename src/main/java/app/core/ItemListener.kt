package app.core

import android.view.View

/**
 * Hears the clicks and long clicks on a tile that [ItemFactory] made.
 */
interface ItemListener {
    fun onClick(item: EpoxyModel, view: View)
    fun onLongClick(item: EpoxyModel, view: View)
}

package app.core

import android.graphics.drawable.Drawable

/**
 * The list a checkable item row sits in: it gives the check mark the row draws, and is told when
 * the row's item is checked or unchecked. The tracker says which group of rows the toggle came
 * from.
 */
interface CheckedTextControl {
    fun getCheckIcon(): Drawable

    fun toggleSelection(app: ItemBase, selected: Boolean, tracker: FlagHolder)
}

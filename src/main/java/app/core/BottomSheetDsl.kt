package app.core

import android.graphics.drawable.Drawable
import android.view.View

/*
 * The short forms that bottom sheet blocks use on BottomSheet.Builder: a message, plain items, the
 * positive and negative buttons and the cancelable flag.
 */

fun BottomSheet<*>.Builder.setMessage(resource: Int) =
    BottomSheet.Builder.addMessageDefault(this, resource, false, 2, null)

/**
 * A plain item with a title and a message. The sheet's tiles have no icon view, so the icon
 * loader is not run.
 */
fun BottomSheet<*>.Builder.addItem(
    id: Any, titleRes: Int, messageRes: Int, iconLoader: (suspend () -> Drawable)? = null
) = BottomSheet.Builder.addTileDefault(
    this, BottomSheet.TileStyle.NO_INDICATOR, id, titleRes, null, messageRes, null,
    null, null, false, true, 8 or 32, null
)

fun BottomSheet<*>.Builder.setPositiveButton(label: CharSequence, icon: Drawable?, onClick: (View) -> Unit) =
    addPositiveButton(label, null, onClick)

fun BottomSheet<*>.Builder.setNegativeButton(resource: Int, onClick: ((View) -> Unit)?) =
    addNegativeButton(resource, onClick)

fun BottomSheet<*>.Builder.setCancelable() {
    cancelable = true
}

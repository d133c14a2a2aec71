/*
 * Wraps a widget entry for the home list. Kind 1 sets the base ListItem flag and picks 23 instead
 * of 20. When bound, kind 0 hands the model to a WidgetViewHolder, and any other kind only resizes
 * the holder's view from model.heightDp.
 */
package app.core

import kotlin.math.roundToInt

class WidgetListItem(
    host: ScrollbarHost,
    source: ItemBase,
    val model: ItemModel,
    position: Int,
    val kind: Int,
) : ListItem(host, source, model, position, kind == 1, if (kind == 1) 23 else 20, ItemKind.WIDGET) {

    override val viewType: Int = 0

    override val itemSource: ItemBase
        get() = when (kind) {
            0 -> model
            else -> model
        }

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        when (kind) {
            // Kind 0 needs a WidgetViewHolder, otherwise the cast throws ClassCastException.
            0 -> (holder as WidgetViewHolder).bindWidget(model)
            else -> {
                val view = holder.itemView
                val heightDp = model.heightDp
                // Other kinds only set the view height, heightDp in the screen's pixels.
                view.layoutParams = view.layoutParams.apply {
                    // Example: heightDp 48 at density 2.0 gives 96 pixels.
                    height = (heightDp * view.resources.displayMetrics.density).roundToInt()
                }
            }
        }
    }
}

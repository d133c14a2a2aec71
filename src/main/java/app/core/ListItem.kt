package app.core

/**
 * A row of a list of items: the item it shows, where it came from, its place in the list and how
 * it is laid out. Subclasses give the row's view type and bind its view.
 */
abstract class ListItem(
    val host: ScrollbarHost,
    val source: ItemBase,
    val item: ItemModel,
    val position: Int,
    val wide: Boolean,
    val layoutType: Int,
    val itemKind: ItemKind,
) {
    abstract val viewType: Int

    /** Where the row's item comes from; the given source unless a subclass says otherwise. */
    open val itemSource: ItemBase
        get() = source

    abstract fun bind(holder: HomeTileAdapter.TileViewHolder)
}

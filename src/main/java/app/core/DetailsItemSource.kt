package app.core

/**
 * The source of a details sheet opened for an item shown inside another item's pop-up: the sheet
 * offers to edit the pop-up of [parent] rather than the item's own.
 */
class DetailsItemSource(@JvmField val parent: ItemBase, private val item: ItemBase) : DetailsSource {
    override fun getItem(): ItemBase = item

    override fun loadItem(): ItemBase = item
}

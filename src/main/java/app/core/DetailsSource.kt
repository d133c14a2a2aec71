package app.core

/**
 * Where a details sheet gets its item from. The sheet reads the item again whenever it needs the
 * current one, so a source may hand back a newer object for the same item.
 */
interface DetailsSource {
    fun getItem(): ItemBase

    /** The item the sheet's header shows; the same as [getItem]. */
    fun loadItem(): ItemBase = getItem()
}

package app.core

/**
 * Adapter ids of item rows.
 */
object ItemIds {
    /**
     * The id of an item's row in one group of a list: the item's id and its package and user make
     * the upper bits, and the group the lowest four, so the same item listed in two groups gets
     * two ids.
     */
    @JvmStatic
    fun forApp(app: ItemBase, group: Int): Long =
        (app.itemId.packedValue.toLong() shl 32) or
            ((app.batchKey.hashCode().toLong() and 0xFFFFFFFL) shl 4) or
            (group.toLong() and 0xFL)
}

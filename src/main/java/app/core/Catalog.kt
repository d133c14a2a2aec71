package app.core

/**
 * The products the app sells on Google Play. A purchase of any other product is rejected.
 */
object Catalog {
    @JvmField
    val entries: List<Entry> = listOf(Entry("pro"))

    @JvmStatic
    fun find(productId: String?): Entry? = entries.firstOrNull { it.productId == productId }

    class Entry(@JvmField val productId: String)
}

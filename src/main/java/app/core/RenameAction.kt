package app.core

/**
 * Renames an item as the user typed it in the details sheet; a null title, or the item's own label
 * in any case (the restore button puts it back in capitals), gives the item its own label back.
 * The home screen shows the new name once it loads its tiles again.
 */
class RenameAction(host: ScrollbarHost, item: ItemBase, title: String?) {
    init {
        val ownLabel = item.displayLabel(host.context)
        item.setCustomTitle(title?.takeUnless { it.equals(ownLabel, ignoreCase = true) })
        HomeWallpaper.needsLoad = true
        host.repository.load()
    }
}

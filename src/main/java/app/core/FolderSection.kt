package app.core

/**
 * The page that chooses the apps of a folder: a list within the list the folder is in.
 */
class FolderSection(host: ScrollbarHost, @JvmField val folder: CustomEntry) :
    AppSelectionSection(host, folder.contents, showShortcuts = false, showFolders = false) {

    // A folder holds apps, not other folders
    override fun isSelectable(app: ItemBase): Boolean = app !is CustomEntry
}

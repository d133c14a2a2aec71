package app.core

/**
 * The page that chooses the hidden apps among all installed apps. An app that is hidden leaves
 * the favourites and the suggestions too.
 */
class HiddenAppsSection(host: ScrollbarHost) :
    AppSelectionSection(host, host.appRegistry.blacklist, canEdit = false, showShortcuts = false, showFolders = false) {

    // All apps are offered here, the hidden ones among them
    override fun canHide(): Boolean = false

    // Hiding needs no suggestions: the apps are listed by name
    override fun getSuggestions(apps: List<ItemBase>): List<ItemBase> = emptyList()

    override fun stopCollecting() {
        val hiding = selectedApps.filter { !launcher.appRegistry.blacklist.contains(it) }
        super.stopCollecting()
        for (app in hiding) {
            launcher.appRegistry.favorites.remove(app)
            launcher.appRegistry.suggestions.remove(app)
        }
    }
}

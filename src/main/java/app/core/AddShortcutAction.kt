package app.core

/**
 * Adds a shortcut to a selection page whose apps offer none of their own: the shortcuts of all
 * installed apps are offered.
 */
class AddShortcutAction(host: ScrollbarHost, section: AppSelectionSection) : MoreShortcutsAction(host, section) {
    override fun sources(): List<ItemBase> = host.appRegistry.allApps()
}

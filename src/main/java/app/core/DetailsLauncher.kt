package app.core

/**
 * The home button's own entry in the details sheet. Its item is the button's pop-up action
 * (built-in action 5), and the sheet adds the button's tap, swipe-up and icon rows for it.
 */
class DetailsLauncher(@JvmField val services: ScrollbarHost) : DetailsSource {
    private val item: LauncherActionItem by lazy { LauncherActionItem(services, 5) }

    override fun getItem(): ItemBase = item
}

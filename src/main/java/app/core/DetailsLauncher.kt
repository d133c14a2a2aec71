package app.core

/**
 * The home button's own entry in the details sheet. Its item is the button's pop-up action
 * (built-in action 5), and the sheet adds the rows of the button's tap and swipe-up gestures and
 * its icon.
 */
class DetailsLauncher(@JvmField val services: ScrollbarHost) : DetailsSource {
    private val item: LauncherActionItem by lazy { LauncherActionItem(services, 5) }

    /** What a tap on the button starts. */
    @JvmField
    val tapAction = GestureSetting(services.itemRepository.buttonSlot)

    /** What a swipe up from the button starts. */
    @JvmField
    val swipeUpAction = GestureSetting(services.itemRepository.swipeUpSlot)

    override fun getItem(): ItemBase = item
}

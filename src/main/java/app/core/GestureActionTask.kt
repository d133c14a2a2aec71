package app.core

import android.os.Handler
import android.os.Looper
import dralalio.launcher.R

/**
 * Lets the user choose what one of the home button's gestures starts: the default, one of the
 * launcher's own actions or a favourite. Run on the repository, it takes the favourites as they
 * stand, then offers the choice in a sheet; the choice goes into the gesture's slot.
 */
class GestureActionTask(private val host: ScrollbarHost, private val setting: GestureSetting) :
    (DataRepository.Transaction) -> Unit {

    override fun invoke(transaction: DataRepository.Transaction) {
        val favorites = ArrayList<ItemBase>(host.appRegistry.favorites.items)
        Handler(Looper.getMainLooper()).post { showChoices(favorites) }
    }

    private fun showChoices(favorites: List<ItemBase>) {
        val context = host.context
        val choices = BUILT_IN_ACTIONS.map { LauncherActionItem(host, it) } + favorites
        val current = setting.slot.item
        val title = if (setting.type == ItemRepository.TYPE_SWIPE_UP_SLOT) {
            R.string.app_option_fab_swipe_up_action
        } else {
            R.string.app_option_fab_tap_action
        }
        host.dialogManager.enqueue<Any>(false) {
            setCancelable()
            setTitle(title)
            addChoice(DEFAULT_CHOICE, context.getText(R.string.button_default), current == null) {
                setting.slot.item = null
            }
            for (item in choices) {
                // Built-in actions are compared by type, as each sheet makes new items for them.
                val selected = current != null && (current == item ||
                        (current is LauncherActionItem && item is LauncherActionItem && current.type == item.type))
                addChoice(item, item.displayLabel(context), selected) {
                    setting.slot.item = item
                }
            }
        }
    }

    private fun BottomSheet<Any>.Builder.addChoice(id: Any, title: CharSequence, selected: Boolean, onChosen: () -> Unit) {
        BottomSheet.Builder.addRadioButtonDefault(this, id, 0, title, 0, null, { _: Any? ->
            onChosen()
            host.dialogManager.dismiss(false)
            Unit
        }, null, selected, 2 or 8 or 16, null)
    }

    companion object {
        private val DEFAULT_CHOICE = Any()

        /** Search, voice assistant, Google text search, the button's pop-up, news feed, settings. */
        private val BUILT_IN_ACTIONS = intArrayOf(1, 3, 4, 5, 6, 21).toList()
    }
}

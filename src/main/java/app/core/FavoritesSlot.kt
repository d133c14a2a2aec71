package app.core

/**
 * Where widgets added to the favorites go: one widget, replaced after the user agrees. Widgets
 * added through it skip the widget settings check.
 */
class FavoritesSlot {
    @Volatile
    var callback: WidgetCallback = object : WidgetCallback() {
        override fun needsConfirm() = model != null

        override fun onWidgetAdded(item: ItemModel) {
            model = item
        }
    }
}

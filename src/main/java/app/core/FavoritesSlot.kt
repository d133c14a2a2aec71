package app.core

/**
 * Where widgets added to the favorites go: one widget, shown in the home screen's widget slot and
 * replaced after the user agrees. Widgets added through it skip the widget settings check.
 */
class FavoritesSlot {
    @Volatile
    var callback: WidgetCallback = object : WidgetCallback() {
        init {
            // Its widget is the one of the home screen's widget slot
            itemType = ItemRepository.TYPE_WIDGET_SLOT
        }

        override fun needsConfirm() = model != null

        override fun onWidgetAdded(item: ItemModel) {
            model = item
        }
    }
}

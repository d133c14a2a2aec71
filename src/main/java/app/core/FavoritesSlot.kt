package app.core

/**
 * Where widgets added to the favorites go: the home tree node that shows the favorites sets
 * itself here while it is attached. Widgets added through it skip the widget settings check.
 */
class FavoritesSlot {
    @Volatile
    var callback: WidgetCallback? = null
}

package app.core

/**
 * A place on the home screen that takes new widgets (the favorites, a tree node's child list):
 * it may ask before its widget is replaced, and it is told of each widget added to it.
 */
abstract class WidgetCallback {
    /** Whether adding a widget here replaces one, so the user is asked first. */
    abstract fun needsConfirm(): Boolean

    abstract fun onWidgetAdded(item: ItemModel)
}

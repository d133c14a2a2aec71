package app.core

/**
 * What the "no widget" choice of a widget list means: the place keeps no widget, and the one it
 * had goes (WidgetSection.applySelection, ItemModel.onSelected).
 */
object NoWidgetAction

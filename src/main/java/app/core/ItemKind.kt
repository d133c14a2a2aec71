package app.core

/**
 * What kind of item a list row shows.
 */
enum class ItemKind {
    WIDGET,
}

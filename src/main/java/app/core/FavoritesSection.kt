package app.core

/**
 * The page that edits the favourites: the apps chosen (in their order, which a drag changes),
 * suggestions, shortcuts, folders and the hidden apps.
 */
class FavoritesSection(host: ScrollbarHost) : AppSelectionSection(host, host.appRegistry.favorites)

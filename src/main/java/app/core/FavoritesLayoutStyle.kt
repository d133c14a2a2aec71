package app.core

/**
 * The height of the space above a favourites page's first row: the layout's top padding.
 */
val FavoritesLayout.style: Int
    get() = topPadding

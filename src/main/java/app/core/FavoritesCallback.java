package app.core;

/**
 * What the no-favourites dialog calls when the user chooses to pick favourites: opens the
 * favourites editor.
 */
public interface FavoritesCallback {
    void openFavorites();
}

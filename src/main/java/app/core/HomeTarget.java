package app.core;

/**
 * The page a tree item stands for; items are told apart by it.
 */
public enum HomeTarget {
    HOME,
    ALL,
    SEARCH,
    CREDITS,
    EDIT_FEED
}

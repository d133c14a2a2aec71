package app.core;

/**
 * What a home gesture asks of the status bar.
 */
public enum StatusBarAction {
    PEEK_STATUS_BAR,
    HIDE_STATUS_BAR
}

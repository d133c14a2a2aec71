package app.core;

/**
 * How a dialog was closed: by its positive button, its negative button, or otherwise.
 */
public enum DialogResult {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
}

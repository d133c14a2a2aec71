package app.core;

/**
 * The options a tree item offers; items without options return none.
 */
public abstract class Popup {
}

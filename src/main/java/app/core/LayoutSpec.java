package app.core;

/**
 * The layout the favorites page is set to.
 */
public final class LayoutSpec {
}

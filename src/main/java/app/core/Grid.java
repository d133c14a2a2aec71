package app.core;

/**
 * Vertical bounds (in px) of a grid on the favorites page.
 */
public final class Grid {
    public static final Grid DEFAULT = new Grid(0, 0);

    public final int top;
    public final int bottom;

    public Grid(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}

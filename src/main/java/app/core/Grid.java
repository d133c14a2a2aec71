package app.core;

/**
 * Vertical bounds (in px) of a grid on the favorites page.
 */
public final class Grid {
    public static final Grid DEFAULT = new Grid(0, 0);

    public final int top;
    public final int bottom;

    /**
     * The space above and below the grid (in px): its top and bottom bounds.
     */
    public final int topPadding;
    public final int bottomPadding;

    public Grid(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
        this.topPadding = top;
        this.bottomPadding = bottom;
    }
}

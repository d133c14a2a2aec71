package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

import dralalio.launcher.R;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

/**
 * Computes the dimensions used to lay out the favorites page.
 */
public final class FavoritesLayout {

    /**
     * Interface to listen to top padding changes.
     */
    public interface PaddingListener {
        void onPaddingChanged(FavoritesLayout layout);
    }

    /**
     * Context used for resources and theme.
     */
    public final Context context;

    /**
     * Used to save the top padding percentage.
     */
    public final SharedPreferences preferences;

    /**
     * Listeners to be notified when the top padding changes.
     */
    public final List<PaddingListener> listeners;

    /**
     * Listener tracking whether a transition is in progress.
     */
    public final Transition.TransitionListener listener;

    /**
     * Whether a transition is currently in progress.
     */
    public boolean animating;

    /**
     * Layout configuration
     */
    public LayoutSpec layoutConfig;

    /**
     * Display density.
     */
    public final float density;

    /**
     * Scaled display density (for font size).
     */
    public final float scaledDensity;

    /**
     * Main grid.
     */
    public Grid grid;

    /**
     * Secondary grid.
     */
    public Grid secondaryGrid;

    /**
     * Top padding (in px).
     */
    public int topPadding;

    /**
     * Top padding (in px) saved as a percentage of the clamped top padding.
     */
    public int topPaddingPx;

    /**
     * Available height (in px).
     */
    public int availableHeight;

    /**
     * Page padding (in px).
     */
    public int pagePadding;

    /**
     * Header height (in px).
     */
    public int headerHeight;

    /**
     * Footer height (in px).
     */
    public int footerHeight;

    /**
     * Bottom inset (in px).
     */
    public int bottomInset;

    /**
     * Icon size (in px).
     */
    public int iconSize;

    /**
     * Clock height (in px), saved in preferences.
     */
    public int clockHeight;

    /**
     * Constructor of <code>FavoritesLayout</code> instances.
     *
     * @param context   context
     * @param preferences used to save preferences
     */
    public FavoritesLayout(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;

        listeners = new ArrayList<>();

        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        grid = Grid.DEFAULT;
        // Until a second grid is set, both grids are the same, so the max over the grids equals
        // the main grid.
        secondaryGrid = grid;
        clockHeight = preferences.getInt("dralalio.launcher.key.CLOCK_HEIGHT", getDefaultClockHeight());

        // Only tracks whether a transition is running; the target spec is passed back unchanged.
        listener = new Transition.TransitionListener(0) {
            @Override
            public void onTransitionStart(Transition transition) {
                animating = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                animating = false;
            }

            @Override
            public LayoutSpec onTransitionsCreated(LayoutSpec target,
                                                   List<Transition> transitions) {
                return target;
            }
        };
    }

    /**
     * Companion object.
     */
    public static final class Defaults {
        public Defaults(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Companion instance.
     */
    public static final FavoritesLayout.Defaults Companion =
            new FavoritesLayout.Defaults(null);

    /**
     * The home screen has its size, or a new one: the pages lay out in height px, and every
     * listener is told, as for a change of the top padding.
     */
    public void setAvailableHeight(int height) {
        if (availableHeight == height) {
            return;
        }
        availableHeight = height;
        for (PaddingListener listener : new ArrayList<>(listeners)) {
            listener.onPaddingChanged(this);
        }
    }

    /**
     * @return the action bar size
     */
    public int getActionBarSize() {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        final int size = (int) attributes.getDimension(0, 0);
        // The TypedArray must be recycled after reading; a theme without the attribute yields 0.
        attributes.recycle();
        return size;
    }

    /**
     * @return top padding clamped to the favorites top padding bounds
     */
    public int clampTopPadding() {
        return RangesKt.coerceIn(
                topPadding,
                context.getResources().getDimensionPixelSize(R.dimen.favorites_top_padding_min),
                context.getResources().getDimensionPixelSize(R.dimen.favorites_top_padding_max));
    }

    /**
     * Compute a top position for an item of the given height, kept below the grid top,
     * header and footer and above the space occupied at the bottom.
     *
     * @param y      requested position (in px)
     * @param height item height (in px)
     * @return clamped top position
     */
    public int clampTop(int y, int height) {
        // Worked example: grid.top 100, header 50, footer 50 give limit 200. With availableHeight
        // 1000 and occupied 200, bottom is 800, so a 100 px item has maxTop 700. For y 500 with
        // topPadding 40, top is max(450, max(200, 140)) = 450, which is returned.
        int limit = grid.top + headerHeight + footerHeight;
        final int bottom = availableHeight - getOccupiedHeight();
        final int top = Math.max(y - (int) (height / 2.0F),
                Math.max(limit, Math.min(grid.top + topPadding, y)));
        final int maxTop = bottom - height;
        // If the item cannot fit below limit, the cap stays at limit. Since top is never below
        // limit, the result is then exactly limit.
        if (maxTop >= limit) {
            limit = maxTop;
        }
        return top > limit ? limit : top;
    }

    /**
     * Clamp a custom top padding. The maximum is limited by the space left by the
     * taller of both grids.
     *
     * @param padding initial top padding value
     * @return clamped top padding value
     */
    public int clampCustomTopPadding(int padding) {
        int max = context.getResources().getDimensionPixelSize(R.dimen.favorites_custom_top_padding_max);
        final int gridsHeight = Math.max(grid.bottom, secondaryGrid.bottom);
        // If the grids already fill the space, available is negative, so both bounds and the
        // result are negative.
        final int available = availableHeight - gridsHeight - grid.top;
        if (max > available) {
            max = available;
        }

        int min = context.getResources().getDimensionPixelSize(R.dimen.favorites_custom_top_padding_min);
        // Lowering min keeps the clamp range from being inverted when the space is small.
        if (min > max) {
            min = max;
        }
        return RangesKt.coerceIn(padding, min, max);
    }

    /**
     * @return toolbar height
     */
    public int getToolbarHeight() {
        return getActionBarSize()
                + (int) context.getResources().getDimension(R.dimen.toolbar_padding_size);
    }

    /**
     * Adjust a cell height: heights up to the virtual cell height give the virtual cell
     * height, larger ones give at least twice the virtual cell height.
     *
     * @param height initial height
     * @return adjusted height
     */
    public int clampCellHeight(int height) {
        int minTileSizePx = context.getResources().getDimensionPixelSize(R.dimen.widget_virtual_cell_height);
        // With a virtual cell height of 100 px: 80 gives 100, 150 gives 200, and 250 stays 250.
        if (height > minTileSizePx) {
            minTileSizePx *= 2;
            if (height > minTileSizePx) {
                minTileSizePx = height;
            }
        }
        return minTileSizePx;
    }

    /**
     * @return height occupied at the bottom: a fixed padding plus the larger of the
     * grid bottom and the bottom inset
     */
    public int getOccupiedHeight() {
        // 8 dp, which is 16 px at density 2.0.
        final int padding = (int) (8 * density);
        return padding
                + Math.max(grid.bottom, bottomInset);
    }

    /**
     * @return spacing based on the current screen space
     */
    public int computeSpacing() {
        final int spacing = availableHeight
                - (grid.top + headerHeight + footerHeight)
                - getOccupiedHeight();

        // Spacing stays between 80 dp and 500 dp, which is 160 to 1000 px at density 2.0.
        final int min = (int) (80 * density);
        final int max = (int) (500 * density);
        return RangesKt.coerceIn(spacing, min, max);
    }

    /**
     * Persist the top padding percentage to preferences.
     */
    public void saveTopPaddingPercentage() {
        // Stored as a ratio, not multiplied by 100. Float division by a zero bound does not throw;
        // it yields Infinity or NaN, and that value is stored.
        final float percentage = ((float) topPaddingPx / clampTopPadding());
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", percentage);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * @return clock height used when no widget shares its space
     */
    public int getDefaultClockHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.favorites_clock_height);
    }

    /**
     * @return the tallest a dialog over the screen may be: four fifths of the screen's height
     */
    public int maxDialogHeight() {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8f);
    }

    /**
     * Clamp a clock height between the minimum clock height and the default one.
     *
     * @param height requested clock height (in px)
     * @return clamped clock height
     */
    public int clampClockHeight(int height) {
        final int min = context.getResources().getDimensionPixelSize(R.dimen.favorites_clock_height_min);
        return RangesKt.coerceIn(height, min, Math.max(min, getDefaultClockHeight()));
    }

    /**
     * Persist the clock height to preferences.
     */
    public void save() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dralalio.launcher.key.CLOCK_HEIGHT", clockHeight);
        editor.apply();
    }
}

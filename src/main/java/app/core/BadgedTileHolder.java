package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dralalio.launcher.R;

/**
 * Home screen tile holder that shows a badge.
 */
public class BadgedTileHolder extends BaseTileHolder {
    /**
     * Badge image view.
     */
    public final ImageView badgeView;

    /**
     * Constructor.
     * @param appServices application services
     * @param tile tile model
     * @param parent view parent
     */
    public BadgedTileHolder(ScrollbarHost appServices, TileModel tile, ViewGroup parent) {
        // Inflating with attachToRoot false returns the tile view itself and takes layout params
        // from the parent without adding the view to it.
        this(appServices, tile, LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tile_badged, parent, false));
    }

    /**
     * Constructor.
     * @param appServices application services
     * @param tile tile model
     * @param view inflated tile view
     */
    private BadgedTileHolder(ScrollbarHost appServices, TileModel tile, View view) {
        super(appServices, tile, view, false, true, 8);
        // Looked up after the super call, because a field cannot be assigned before the superclass
        // constructor has run.
        badgeView = view.findViewById(R.id.badge);
    }
}

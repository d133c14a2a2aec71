package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dralalio.launcher.R;

/**
 * Holder of a tile with an icon and a label: icon_image_view and label_text_view, either of which
 * the layout may leave out. The icon is asked for when the holder is created.
 */
public class BaseTileHolder extends HomeTileAdapter.TileViewHolder {
    public final TileModel tileModel;
    public final ImageView iconImageView;
    public final TextView labelView;
    public final boolean disableIconAnimation;

    public BaseTileHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating, boolean disableIconAnimation) {
        super(host, tileModel, view, isInflating);
        this.tileModel = tileModel;
        this.disableIconAnimation = disableIconAnimation;
        this.iconImageView = view.findViewById(R.id.icon_image_view);
        this.labelView = view.findViewById(R.id.label_text_view);
    }

    /**
     * Bit 8 of defaults makes isInflating true (whole-item listeners attached), bit 16 makes
     * disableIconAnimation true.
     */
    public BaseTileHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating, boolean disableIconAnimation, int defaults) {
        this(host, tileModel, view,
                (defaults & 8) != 0 ? true : isInflating,
                (defaults & 16) != 0 ? true : disableIconAnimation);
    }

    /**
     * Loads the tile's icon into iconImageView; animate is false when the icon should appear at
     * once.
     */
    public void loadIcon(boolean animate) {
        if (iconImageView != null) {
            tileModel.bindTileIcon(this, animate && !disableIconAnimation);
        }
    }
}

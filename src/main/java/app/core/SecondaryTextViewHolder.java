package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dralalio.launcher.R;

/**
 * A tile with an icon, a title and a second line (home_tile_secondary_text and its small form).
 */
public final class SecondaryTextViewHolder extends BaseTileHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;

    public SecondaryTextViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating) {
        super(host, tileModel, view, isInflating, false);
        this.titleView = (TextView) view.findViewById(R.id.header_text_view);
        this.subtitleView = (TextView) view.findViewById(R.id.content_text_view);
        this.iconView = iconImageView;
    }
}

/*
 * Stores a card's title and icon once at construction and writes them into an info tile each time
 * the card is bound; subclasses decide what a click does, and the hash depends only on the card's
 * id.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A home list card with a title and an icon, shown by an info tile.
 */
public abstract class BaseCard extends EpoxyModel {
    public final CharSequence title;
    public final Drawable icon;

    public BaseCard(ScrollbarHost host, int viewType, CharSequence title, Drawable icon, long id) {
        super(host, viewType, id);
        this.title = title;
        this.icon = icon;
    }

    public void bind(HomeTileAdapter.TileViewHolder holder) {
        // Holders of any other kind are skipped rather than cast, so a mismatched view type leaves
        // the tile unbound instead of throwing.
        if (holder instanceof HomeTileAdapter.InfoTileViewHolder) {
            HomeTileAdapter.InfoTileViewHolder info = (HomeTileAdapter.InfoTileViewHolder) holder;
            info.headerText.setText(title);
            info.iconImage.setImageDrawable(icon);
        }
    }

    public abstract void onClick(HomeTileAdapter.TileViewHolder holder, View view);

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}

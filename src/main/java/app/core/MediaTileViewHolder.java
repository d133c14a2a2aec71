package app.core;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dralalio.launcher.R;

import kotlinx.coroutines.Job;

/**
 * The media controls tile (home_tile_media): artwork, title, subtitle, a play/pause button whose
 * icons are built once per holder, and the skip buttons either side of it.
 */
public final class MediaTileViewHolder extends HomeTileAdapter.TileViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView imageView;
    public final ImageView artworkView;
    public final ArrowIconFactory playIcon;
    public final ArrowIconFactory pauseIcon;
    public Job artworkJob;

    public MediaTileViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent) {
        super(host, tileModel, ViewInflater.inflate(parent, R.layout.home_tile_media, false, 2), true);
        this.title = (TextView) itemView.findViewById(R.id.header_text_view);
        this.subtitle = (TextView) itemView.findViewById(R.id.content_text_view);
        this.imageView = (ImageView) itemView.findViewById(R.id.action_play);
        this.artworkView = (ImageView) itemView.findViewById(R.id.icon_image_view);
        this.playIcon = ArrowIconFactory.Companion.loadTinted(R.drawable.ic_play_24dp, itemView.getContext(), 0f);
        this.pauseIcon = ArrowIconFactory.Companion.loadTinted(R.drawable.ic_pause_24dp, itemView.getContext(), 0f);
        tileModel.attachClickListener(this, imageView);
        // The skip buttons go to the tile too, which tells them apart by id (MediaControlsItem).
        tileModel.attachClickListener(this, itemView.findViewById(R.id.action_skip_previous));
        tileModel.attachClickListener(this, itemView.findViewById(R.id.action_skip_next));
    }

    public void setArtwork(Drawable artwork) {
        artworkView.setImageDrawable(artwork);
    }

    /**
     * Keeps the job loading this holder's artwork, cancelling the one of the tile it showed before.
     */
    public void setArtworkJob(Job job) {
        Job previous = artworkJob;
        if (previous != null && previous != job) {
            previous.cancel(null);
        }
        artworkJob = job;
    }
}

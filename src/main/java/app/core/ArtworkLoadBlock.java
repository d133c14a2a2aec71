package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

/**
 * Loads the large icon of the media card's notification as its artwork, keeps it on the card and
 * shows it in the holder, unless the job was cancelled (the card got another session or holder).
 */
public final class ArtworkLoadBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MediaControlsItem item;
    public final MediaTileViewHolder holder;

    public ArtworkLoadBlock(MediaControlsItem item, MediaTileViewHolder holder, Continuation<? super Unit> completion) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Icon icon = item.notification.notification.getLargeIcon();
        final Drawable drawable = icon == null ? null : icon.loadDrawable(item.context);
        holder.itemView.post(() -> {
            if (!JobKt.isActive(scope.getCoroutineContext())) {
                return;
            }
            item.largeIcon = drawable;
            item.hasLargeIcon = false;
            if (holder.artworkJob == item.artworkJob) {
                holder.setArtwork(drawable != null ? drawable : item.getDefaultArtwork());
            }
        });
        return Unit.INSTANCE;
    }
}

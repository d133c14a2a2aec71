/*
 * Models a home-screen tile for one media session, keeping its metadata, artwork and play state in
 * step with a MediaController. The constructor reads the current metadata and playback state, then
 * registers a controller callback that refreshes the description, artwork or isPlaying and reports
 * each change to the UpdateListener, which decides when to rebind. bind fills a
 * MediaTileViewHolder from that state and falls back to default or asynchronously loaded artwork.
 * Clicks map to play/pause, skip or opening the player, and swipes dismiss the session's
 * notification. The item also observes the wallpaper palette, so the tinted default artwork can be
 * rebuilt.
 */
package app.core;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;

import java.util.Objects;
import core.LocaleFlags;
import kotlinx.coroutines.Job;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MediaControlsItem extends EpoxyModel implements SectionedItem, PaletteListener {
    public static final Companion Companion = new Companion(null);

    public interface UpdateListener {
        void update(MediaControlsItem item, boolean changed);
    }

    public final UpdateListener listener;
    public final MediaController mediaController;
    public final int position;
    public final MediaController.TransportControls transportControls;
    public LauncherNotification notification;
    public MediaDescription description;
    public Drawable artwork;
    public Drawable largeIcon;
    public Drawable cachedDefaultArtwork;
    public Job artworkJob;
    public boolean hasLargeIcon;
    public final float maxFlingVelocity;
    public final float snapVelocity;
    public final SpringAnimator playSpring;
    public final SpringAnimator fadeSpring;
    public final HomeSection section = HomeSection.MUSIC_PLAYER;
    public final boolean showControls = true;

    public final MediaController.Callback mediaCallback;
    /**
     * Nullable: null counts as a change in updatePlaybackState and as not playing in bind and
     * onClick.
     */
    public Boolean isPlaying;
    public final ScrollbarHost services;
    public final ScrollbarHost app;
    public final MediaController controller;
    public final MediaController.Callback callback;
    public final MediaSession.Token sessionToken;

    public MediaControlsItem(ScrollbarHost services, MediaSessionTracker.Session session, UpdateListener listener) {
        super(services, 6, 0L);
        this.services = services;
        this.app = services;
        this.listener = listener;
        mediaController = session.controller;
        position = session.index;
        transportControls = mediaController.getTransportControls();
        notification = session.notification;
        MediaMetadata meta = mediaController.getMetadata();
        description = (meta == null ? null : meta.getDescription());
        artwork = createArtwork(description);
        // Negative by design: with a scaled minimum fling velocity of 50 this is -250, and
        // skipTrack negates it for the skip direction.
        maxFlingVelocity = -ViewConfiguration.get(services.context).getScaledMinimumFlingVelocity() * 5.0f;
        // Small negative kick for the play button's scale springs, e.g. -2.5 for a minimum fling
        // velocity of 50.
        snapVelocity = -ViewConfiguration.get(services.context).getScaledMinimumFlingVelocity() * 0.05f;
        // Shared by both scale axes of the play button; it rests at full scale 1.0.
        SpringAnimator spring = new SpringAnimator(1.0f);
        spring.setDamping(0.6f);
        spring.setStiffness(400.0f);
        playSpring = spring;
        // Drives the tile's horizontal translation back to 0 after a skip.
        SpringAnimator fade = new SpringAnimator(0.0f);
        fade.setDamping(0.75f);
        fade.setStiffness(200.0f);
        fadeSpring = fade;
        mediaCallback = new MediaController.Callback() {
            @Override public void onMetadataChanged(MediaMetadata meta) {
                // Re-reads metadata from the controller rather than using the argument, and
                // reports changed = false.
                MediaMetadata md = mediaController.getMetadata();
                description = (md == null ? null : md.getDescription());
                artwork = createArtwork(description);
                listener.update(MediaControlsItem.this, false);
            }
            @Override public void onPlaybackStateChanged(PlaybackState state) {
                // Null states are ignored; animate = true lets a real change reach the listener
                // with changed = true.
                if (state != null) updatePlaybackState(state, true);
            }
        };
        controller = mediaController;
        callback = mediaCallback;
        sessionToken = session.token;
        // Preset to true, so if the state is null or buffering the tile starts out as playing.
        isPlaying = Boolean.valueOf(true);
        PlaybackState state = mediaController.getPlaybackState();
        // animate = false keeps the listener from being called while the item is still being
        // built.
        if (state != null) updatePlaybackState(state, false);
        mediaController.registerCallback(mediaCallback);
        services.wallpaperTheme.paletteState.observeForever(this);
        LauncherNotification notif = notification;
        // Throws if the session carried no notification.
        Objects.requireNonNull(notif);
        // True only on M or later when the notification carries a large icon; bind then loads
        // artwork asynchronously instead of using the default.
        hasLargeIcon = !Platform.atLeastM || notif.notification.getLargeIcon() == null ? false : true;
    }

    /**
     * Swipe dismissal is delegated entirely to the notification; the from/to positions play no
     * part.
     */
    @Override public boolean canDismiss(int from, int to){ return notification.dismiss(services); }
    @Override public int getSwipeFlags(){ return notification.isDismissable() ? 3 : 0; }

    public final void skipTrack(boolean isSkipNext, View view){
        // XOR with RTL swaps the buttons' meaning: in a right-to-left locale the next button
        // (true) becomes false and skips to the previous track.
        boolean next = isSkipNext ^ LocaleFlags.isRtl();
        if(next) transportControls.skipToNext(); else transportControls.skipToPrevious();
        SpringViewAnimator anim = new SpringViewAnimator(view, AnimProperty.TRANSLATION_X);
        anim.spring = fadeSpring;
        // For next, -maxFlingVelocity is positive (e.g. 250), so the view is flung one way and
        // sprung back to 0, and the other way for previous.
        anim.velocity = next ? -maxFlingVelocity : maxFlingVelocity;
        anim.animateTo(0.0f);
    }

    public final void updatePlaybackState(PlaybackState state, boolean animate){
        int stateCode = state.getState();
        // Buffering leaves isPlaying untouched so the icon doesn't flip while a track loads.
        if (stateCode == PlaybackState.STATE_BUFFERING) return;
        // Every state other than playing, such as paused or stopped, counts as not playing.
        Boolean newIsPlaying = Boolean.valueOf(stateCode == PlaybackState.STATE_PLAYING);
        // The listener hears only of an actual change, and only when animate is set.
        if (isPlaying == null || !Intrinsics.areEqual(isPlaying, newIsPlaying)){
            isPlaying = newIsPlaying;
            if(animate) listener.update(this, true);
        }
    }

    @Override public boolean onLongClick(HomeTileAdapter.TileViewHolder holder, View view){
        // A long press opens the opt-in dialog through the dialog manager and consumes the event
        // by returning true.
        AnalyticsOptIn analyticsOptIn = new AnalyticsOptIn(services);
        DialogManager.enqueue(analyticsOptIn.dialogManager, false,
                new OptInDialogRequest(false, analyticsOptIn), 1);
        return true;
    }

    public final Drawable getDefaultArtwork(){
        Drawable cachedDefault = cachedDefaultArtwork;
        // Built lazily from the current palette colours and cached until onPaletteLoaded clears
        // it.
        if (cachedDefaultArtwork == null) {
            WallpaperPalette palette = services.wallpaperTheme.palette;
            cachedDefaultArtwork =
                    new TintedDrawable(context.getDrawable(R.drawable.ic_music_note_24dp),
                            palette.primaryColor,
                            palette.secondaryColor, 0.5f);
            cachedDefault = cachedDefaultArtwork;
        }
        return cachedDefault;
    }

    @Override public void onPaletteLoaded(WallpaperPalette palette){
        // Dropping the cache makes the next bind rebuild the default artwork with the new colours.
        cachedDefaultArtwork = null;
        listener.update(this, false);
    }

    @Override public void onClick(HomeTileAdapter.TileViewHolder holder, View view){
        switch(view.getId()){
            case R.id.action_play: {
                // Only an explicit TRUE pauses; null or false sends play. isPlaying itself changes
                // later, through the controller callback.
                if(Intrinsics.areEqual(isPlaying, Boolean.TRUE)) transportControls.pause();
                else transportControls.play();
                // Both axes spring toward 1.0 with the same spring and kick, which gives the
                // button a brief pulse.
                SpringViewAnimator animX = new SpringViewAnimator(view, AnimProperty.SCALE_X);
                animX.spring = playSpring;
                animX.velocity = snapVelocity;
                animX.animateTo(1.0f);
                SpringViewAnimator animY = new SpringViewAnimator(view, AnimProperty.SCALE_Y);
                animY.spring = playSpring;
                animY.velocity = snapVelocity;
                animY.animateTo(1.0f);
                break;
            }
            case R.id.action_skip_next:
                // Skips move the whole tile view, not just the button.
                skipTrack(true, holder.itemView);
                break;
            case R.id.action_skip_previous:
                skipTrack(false, holder.itemView);
                break;
            default:
                // The notification gets the first chance to handle a content click.
                if(notification.handleContentClick(services, view)) return;
                PendingIntent sessionActivity = mediaController.getSessionActivity();
                boolean handled = false;
                if(sessionActivity != null){
                    try {
                        // On M and later the send carries the transition options bundle; older
                        // versions use a plain send.
                        if(Platform.atLeastM) sessionActivity.send(context,0,null,null,null,null,
                                Animations.transitions.toBundle(view));
                        else sessionActivity.send();
                        handled = true;
                    } catch(PendingIntent.CanceledException e){
                        // falls back to launching the player app below
                    }
                }
                if(handled) return;
                // Fallback: offers the session package's launcher activity through a chooser, and
                // shows an error toast if nothing can handle it.
                Intent intent = new Intent("android.intent.action.MAIN")
                        .addCategory("android.intent.category.LAUNCHER")
                        .setPackage(mediaController.getPackageName());
                Bundle opts = Animations.transitions.toBundle(view);
                try {
                    Intent chooserIntent = Intent.createChooser(intent,null);
                    IntentUtils.applyLaunchFlags(chooserIntent, true);
                    context.startActivity(chooserIntent, opts);
                } catch(ActivityNotFoundException e){
                    ToastUtils.showToast(context, R.string.error_unknown, context, 0);
                }
        }
    }

    @Override public int getViewType(){ return 0; }

    public final BitmapDrawable createArtwork(MediaDescription desc){
        BitmapDrawable bitmapDrawable = null;
        // Returns null when there is no description or no icon bitmap, which sends bind to its
        // fallbacks.
        Bitmap iconBitmap = (desc != null) ? desc.getIconBitmap() : null;
        if(iconBitmap != null)
            bitmapDrawable = new BitmapDrawable(context.getResources(), iconBitmap);
        return bitmapDrawable;
    }

    @Override public void bind(HomeTileAdapter.TileViewHolder holder){
        // Binding to any other holder type is a programming error.
        if(!(holder instanceof MediaTileViewHolder)) throw new IllegalArgumentException("Failed requirement.");
        MediaTileViewHolder dvh = (MediaTileViewHolder) holder;
        dvh.title.setText(description == null ? null : description.getTitle());
        dvh.subtitle.setText(description == null ? null : description.getSubtitle());
        // A TRUE isPlaying shows playIcon; null or false shows pauseIcon.
        ArrowIconFactory iconDrawable = Intrinsics.areEqual(isPlaying, Boolean.TRUE)
                ? dvh.playIcon : dvh.pauseIcon;
        dvh.imageView.setImageDrawable(iconDrawable);
        Drawable drawable = artwork;
        // Order of choice: the description's bitmap, then largeIcon or the palette default when
        // the notification has no large icon, else an asynchronous load.
        if(drawable == null){
            if(!hasLargeIcon){
                Drawable defaultArtwork = largeIcon;
                defaultArtwork = defaultArtwork != null ? defaultArtwork : getDefaultArtwork();
                dvh.setArtwork(defaultArtwork);
            } else {
                // The job is kept both on the item and on the holder.
                dvh.setArtworkJob(artworkJob = CoroutineLauncher.launch(services, null, null,
                        new ArtworkLoadBlock(this, dvh,null),3,null));
            }
        } else {
            dvh.setArtwork(drawable);
        }
    }

    @Override public HomeSection getSection(){ return section; }

    /**
     * The place of the session among those playing; one card shows per section, so it orders only
     * within MUSIC_PLAYER.
     */
    @Override public int getSortKey(){ return position; }
    @Override public String toString(){ return "AALuxRyTfOAmfV0HaoVaam6CzuU"; }

    // Companion object
    public static final class Companion {
        /**
         * The marker argument is ignored; the companion holds no members.
         */
        public Companion(DefaultConstructorMarker marker) {}
    }
}

/*
 * Feeds a RecyclerView with home-screen tiles held in the tiles list and builds one view holder
 * per tile type. getItemViewType gives each item's viewType, onCreateViewHolder passes that number
 * to TileFactory.create, and the factory picks a layout and a holder class. A full bind hands the
 * holder to the item's own bind; a bind with payloads rebinds only the toggle, media or expand
 * part. The adapter also acts as the TileModel and TileInteractor that holders call back into for
 * clicks, long clicks, moves, swipes and icon loading. The ScrollbarHost is the state shared by
 * all of these: context, databaseHelper, wallpaperManager, layoutConfig and tileStyle.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.util.SwitchCaseException;

import com.google.android.material.chip.ChipGroup;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One instance serves as the adapter and as the callback target passed to every holder, so
 * listeners built by attachClickListener and attachLongClickListener report back to this same
 * object and its tiles list.
 */
public final class HomeTileAdapter extends RecyclerView.Adapter implements TileInteractor, Serializable, TileModel {

    /**
     * Stateless factory shared by all adapters; the null marker argument only satisfies its
     * constructor signature.
     */
    public static final TileFactory Companion = new TileFactory(null);

    /**
     * Several callbacks below call requireNonNull on host.databaseHelper, so they throw
     * NullPointerException when it is null, even though the constructor accepts a null helper.
     */
    public final ScrollbarHost host;
    /**
     * getItemCount, getItemId, getItemViewType and both binds index into this list by adapter
     * position. Its wildcard element type means items can only be read through this field, so a
     * change means assigning a whole new list.
     */
    public List<? extends HomeScreenItem> tiles;

    public HomeTileAdapter(ScrollbarHost host) {
        this.host = host;
        // Starting with an empty list makes getItemCount return 0 until real tiles are assigned.
        this.tiles = CollectionsKt.emptyList();
        // The home data's controller moves and swipes tiles in this adapter's list.
        if (host.databaseHelper != null) {
            host.databaseHelper.adapter = this;
        }
        // With stable ids, RecyclerView keys views by getItemId, that is each item's id, so ids
        // must be unique within the list. The call has to come before any observer is registered,
        // which the constructor guarantees.
        setHasStableIds(true);
    }

    /**
     * Base holder for every tile row; it keeps the host and optionally wires the whole item view
     * to the adapter's click and long-click handling.
     */
    public static class TileViewHolder extends RecyclerView.ViewHolder
    {
        public final ScrollbarHost host;

        /**
         * When isInflating is true, both the click listener and the long-click listener go on the
         * whole item view. When it is false, the view gets no listeners from here, and subclasses
         * may wire smaller targets instead.
         */
        public TileViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating) {
            super(view);
            this.host = host;

            if (isInflating) {
                tileModel.attachClickListener(this, view);
                tileModel.attachLongClickListener(this, view);
            }
        }

        /**
         * Decided purely by runtime type: only PaddingViewHolder instances count as spacers, not
         * other holders built from padding layouts.
         */
        public boolean isSpacer() {
            return this instanceof PaddingViewHolder;
        }

        /**
         * Returns a fixed string; subclasses wrap it in their own prefix and braces.
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Gw7v2zWyf/AqaQ()");
            return sb.toString();
        }

        /**
         * The defaults mask stands in for a default argument. With defaults 8 the listeners are
         * attached whatever isInflating says; with defaults 0, isInflating decides. The factory
         * passes (false, 8) for cases 3 and 23, so those rows are clickable.
         */
        public TileViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating, int defaults) {
            super(view);
            boolean attachListeners = true;
            // bit 8 selects the default value (true) for the listener flag
            if ((defaults & 8) != 0) {
                attachListeners = true;
            } else
                attachListeners = isInflating;

            this.host = host;
            if (attachListeners) {
                tileModel.attachClickListener(this, view);
                tileModel.attachLongClickListener(this, view);
            }
        }

    }

    /**
     * Holder for rows whose main content is one text view. headerText is null when the inflated
     * layout has no header_text_view.
     */
    public static class HeaderViewHolder extends HomeTileAdapter.TileViewHolder {
        public TextView headerText;

        public HeaderViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating, int defaults)
        {
            // Applies the same mask rule before delegating. For example, cases 13, 14, 30 and 31
            // pass isInflating false with defaults 8, so their whole row gets listeners.
            super(host, tileModel, view, (defaults & 8) != 0 ? true : isInflating);
            headerText = view.findViewById(R.id.header_text_view);
        }

        /**
         * Plain form: isInflating alone decides whether the row gets listeners. Cases 8 and 33
         * pass false, so those headers are not clickable through this path.
         */
        public HeaderViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating) {
            super(host, tileModel, view, isInflating);
            headerText = view.findViewById(R.id.header_text_view);
        }
    }

    /**
     * A header row whose title uses the host's headline typeface, with an extra content line below
     * it.
     */
    public static final class HeadlineViewHolder extends HomeTileAdapter.HeaderViewHolder
    {
        public TextView contentText;

        public HeadlineViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInternallyExpandable)
        {
            // The flag goes straight to the listener switch; the factory's case 27 passes false,
            // so the headline row itself gets no click or long-click listener.
            super(host, tileModel, view, isInternallyExpandable);
            contentText = view.findViewById(R.id.content_text_view);
            TextView headerText = this.headerText;
            TileStyleHolder.TypefaceStyle typefaceStyle = host.tileStyle.typefaceStyle;
            // Creating this holder throws if the host's tile style has no typeface style loaded
            // yet.
            Objects.requireNonNull(typefaceStyle);
            headerText.setTypeface(typefaceStyle.headlineTypeface);
        }
    }

    /**
     * Shared base for checkbox-like rows: it inflates the given layout and finds the compound
     * button and its larger touch area. It passes BaseTileHolder the same flag set the factory
     * uses for default tiles (false, true, 8).
     */
    public abstract static class CompoundButtonViewHolder extends BaseTileHolder {

        public final CompoundButton compoundButton;
        public final View touchBounds;

        public CompoundButtonViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent, int layoutRes)
        {
            super(host, tileModel, ViewInflater.inflate(parent, layoutRes, false, 2), false, true, 8);

            compoundButton = this.itemView.findViewById(R.id.compound_button);
            touchBounds = this.itemView.findViewById(R.id.button_touch_bounds);

            // Only the touch area gets the click listener and the TileTouchListener. A layout
            // without button_touch_bounds leaves both unwired here.
            if (touchBounds != null) {
                tileModel.attachClickListener(this, touchBounds);
                touchBounds.setOnTouchListener(new TileTouchListener(host, this));
            }
        }

        @Override
        public String toString()
        {
            return new StringBuilder("Dg/vzxa8cfgqTV0BfLlcaWSv7w{")
                    .append(super.toString()).append('}').toString();
        }
    }

    /**
     * Differs from SelectableTileViewHolder only in the layout it inflates.
     */
    public static final class CheckboxTileViewHolder extends CompoundButtonViewHolder {
        public CheckboxTileViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent)
        {
            super(host, tileModel, parent, R.layout.home_tile_checkable);
        }
    }

    public static final class SelectableTileViewHolder extends CompoundButtonViewHolder {
        public SelectableTileViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent)
        {
            super(host, tileModel, parent, R.layout.home_tile_selectable);
        }
    }

    /**
     * Base for rows that can be swiped sideways. Here both swipe directions are enabled, and
     * subclasses change that by overriding the accessors, not by changing the final fields.
     */
    public static class SwipeableViewHolder
            extends BaseTileHolder
    {
        public final View container;
        public final View swipeContainer;
        public final boolean swipeStartEnabled;
        public final boolean swipeEndEnabled;

        public boolean isSwipeStartEnabled()  {
            return swipeStartEnabled;
        }

        public boolean isSwipeEndEnabled() {
            return swipeEndEnabled;
        }

        /**
         * isInflating and disableIconAnimation go unchanged to BaseTileHolder; container and
         * swipeContainer are null if the layout lacks those ids.
         */
        public SwipeableViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating, boolean disableIconAnimation)
        {
            super(host, tileModel, view, isInflating, disableIconAnimation);

            container = view.findViewById(R.id.container);
            swipeContainer = view.findViewById(R.id.swipe_container);
            swipeStartEnabled = true;
            swipeEndEnabled = true;

            if (swipeContainer != null) {
                ImageView swipeImageStart = swipeContainer.findViewById(R.id.swipe_image_start);
                TextView swipeTextStart = swipeContainer.findViewById(R.id.swipe_text_start);
            }
        }

        @Override
        public String toString()
        {
            return new StringBuilder("HhDj3BiZeucickcXXZhWckil8chHPA{")
                    .append(super.toString()).append('}').toString();
        }
    }

    /**
     * A secondary-button row whose button shows a drag indicator; touches on the button area go to
     * a TileTouchListener bound to this holder.
     */
    public static final class DragHandleViewHolder extends SecondaryButtonViewHolder {
        public static final int NO_FLAGS;

        static {
            NO_FLAGS = 0;
        }

        public DragHandleViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup viewGroup) {
            super(host, tileModel, viewGroup, host.context.getDrawable(R.drawable.ic_drag_indicator_24dp));
            // This replaces nothing set by the superclass: SecondaryButtonViewHolder only adds a
            // click listener to the same view, so the touch and click listeners sit side by side.
            this.buttonTouchBounds.setOnTouchListener(new TileTouchListener(host, this));
        }
    }

    /**
     * Row with a trailing icon button inside a shared layout; the caller supplies the icon
     * drawable, for example a delete icon in factory case 26.
     */
    public static class SecondaryButtonViewHolder extends BaseTileHolder {
        public final View buttonTouchBounds;
        public final ImageView buttonIcon;

        public SecondaryButtonViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup viewGroup, Drawable buttonDrawable)
        {
            // The inflated layout must contain button_touch_bounds and button_icon.
            // setImageDrawable and the listener call below dereference them without a null check.
            super(host, tileModel, ViewInflater.inflate(viewGroup, R.layout.home_tile_with_secondary_button, false, 2), false, true, 8);
            View buttonTouchBounds = this.itemView.findViewById(R.id.button_touch_bounds);
            this.buttonTouchBounds = buttonTouchBounds;
            ImageView imageView = this.itemView.findViewById(R.id.button_icon);
            this.buttonIcon = imageView;
            imageView.setImageDrawable(buttonDrawable);
            // Taps on the button go to the same ActionClickListener path as other tiles, carrying
            // this holder, so the tile can tell which row was hit.
            tileModel.attachClickListener(this, buttonTouchBounds);
        }

        @Override
        public String toString()
        {
            return new StringBuilder("AAj8zR+xdsImfkMsZJ1XYHI{")
                    .append(super.toString()).append('}').toString();
        }
    }

    /**
     * Row that previews a notification. Start-swipe is fixed on, and end-swipe follows expandable,
     * which is copied from the constructor's isInflating argument.
     */
    public static class NotificationPreviewViewHolder extends SwipeableViewHolder
    {
        public final AppCompatTextView contentText;
        public final TextView appNameText;
        public final TextView timeText;
        public final boolean expandable;
        public final boolean swipeStartAllowed = true;
        public final TextView headerView;
        public final TextView titleView;
        public final AppCompatTextView textView;
        public final TextView subtextView;

        @Override
        public boolean isSwipeStartEnabled() {
            return this.swipeStartAllowed;
        }

        @Override
        public boolean isSwipeEndEnabled() {
            return this.expandable;
        }

        @Override
        public String toString()
        {
            return new StringBuilder("HRXv2hS4ZNogb10CYpJScWml8/pLK6MQPeNQfF8{")
                    .append(super.toString()).append('}').toString();
        }

        /**
         * Mask bits override arguments: 16 forces disableIconAnimation true, 32 forces
         * externallyExpandable true, 64 forces disableExpandFold false. Case 4 passes (false,
         * true, false, true, 32), giving expandable false, an expand button listener and the
         * tinted right arrow. Case 29 passes (true, false, false, false, 96), giving expandable
         * true and a listener, with the layout's own arrow left in place.
         */
        public NotificationPreviewViewHolder(ScrollbarHost host, TileModel tileModel, View view, boolean isInflating, boolean disableIconAnimation, boolean externallyExpandable, boolean disableExpandFold, int defaults)
        {
            // The superclass receives true for its isInflating argument whatever the caller
            // passed; the caller's value only feeds expandable.
            super(host, tileModel, view, true, (defaults & 16) != 0 ? true : disableIconAnimation);
            externallyExpandable = (defaults & 32) != 0 ? true : externallyExpandable;
            disableExpandFold = (defaults & 64) != 0 ? false : disableExpandFold;

            expandable = isInflating;

            // The layout must contain header_view, because the lookups below dereference it
            // directly and would throw NullPointerException otherwise.
            View headerView = view.findViewById(R.id.header_view);
            this.appNameText = headerView.findViewById(R.id.app_name_text);
            this.timeText = headerView.findViewById(R.id.time);

            contentText = view.findViewById(R.id.content_text_view);
            // headerView and textView are second names for appNameText and contentText, not
            // separate views.
            this.headerView = this.appNameText;
            this.titleView = view.findViewById(R.id.header_text_view);
            this.textView = contentText;
            this.subtextView = headerView.findViewById(R.id.subtext_text_view);

            // expand_button and expand_arrow are looked up only on this path, so layouts without
            // them are fine when externallyExpandable ends up false.
            if (externallyExpandable) {
                tileModel.attachClickListener(this, view.findViewById(R.id.expand_button));
                ImageView expandArrow = view.findViewById(R.id.expand_arrow);
                if (disableExpandFold)
                    expandArrow.setImageDrawable(ArrowIconFactory.Companion.loadTinted(ArrowIconFactory.Companion, R.drawable.ic_arrow_right_on_wallpaper, view.getContext(), 0.0F, 4));
            }
        }
    }

    /**
     * Notification row with big picture, action chips and a conversation list. The factory uses it
     * for case 5 without extra padding and case 32 with it.
     */
    public static final class ConversationTileViewHolder extends HomeTileAdapter.NotificationPreviewViewHolder
    {
        public final ImageView bigPicture;
        public final ChipGroup chipGroup;
        public final ViewGroup conversationList;
        public final View rootView;
        public final ImageView smallIconView;
        public final ImageView largeIconView;
        public final ViewGroup conversationContainer;
        public final boolean swipeEndAllowed;

        public ConversationTileViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent, boolean hasPadding)
        {
            // Arguments give expandable true, no icon-animation disabling and no expand-button
            // wiring, because mask 64 sets no bit 32. Mask 64 forces disableExpandFold false,
            // which has no effect here.
            super(host,
                    tileModel,
                    ViewInflater.inflate(parent, R.layout.actions_tile_notification, false, 2),
                    true,
                    false,
                    false,
                    false,
                    64);

            this.bigPicture = this.itemView.findViewById(R.id.big_picture);
            this.chipGroup = this.itemView.findViewById(R.id.chip_group);
            this.conversationList = this.itemView.findViewById(R.id.conversation_list);
            // rootView and conversationContainer are aliases of itemView and conversationList.
            this.rootView = this.itemView;
            this.smallIconView = this.itemView.findViewById(R.id.icon_image_view);
            this.largeIconView = this.itemView.findViewById(R.id.large_icon);
            this.conversationContainer = this.conversationList;

            // Fixed true, so end-swipe stays allowed even though this holder's expandable value is
            // also true.
            this.swipeEndAllowed = true;

            // Replaces only the left and right padding with the material16 dimension and keeps the
            // container's current top and bottom padding.
            if (hasPadding) {
                int materialPadding = GeocoderUtilsKt.getPixelOffset(host.context, R.dimen.material16);
                this.container.setPadding(
                        materialPadding,
                        this.container.getPaddingTop(),
                        materialPadding,
                        this.container.getPaddingBottom()
                );
            }
        }

        @Override
        public boolean isSwipeEndEnabled() {
            return this.swipeEndAllowed;
        }

        @Override
        public String toString()
        {
            return new StringBuilder("CB/6zRO5dvABdEANbZhQZHSj8sJ0J7EvGuBYfUj5{")
                    .append(super.toString()).append('}').toString();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Unknown view types reach TileFactory's default branch and throw SwitchCaseException.
        return Companion.create(host, this, parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because the factory's return type is TileViewHolder; each item decides
        // how to fill its holder.
        tiles.get(position).bind((TileViewHolder)holder);
    }

    /**
     * Loads an icon only for GroupItem tiles whose flags have bit value 4 set, and only when the
     * holder is a BaseTileHolder with an icon view. Any other non-null tile is left alone.
     */
    @Override
    public void bindTileIcon(final TileViewHolder holder, final boolean enable) {
        HomeScreenItem tile = getTileAt(holder);
        final BaseTileHolder baseTileHolder;

        if (holder instanceof BaseTileHolder) {
            baseTileHolder = (BaseTileHolder) holder;
        } else {
            baseTileHolder = null;
        }
        if (baseTileHolder == null) {
            return;
        }
        if (tile != null && (tile.getFlags() & 4) != 0 && tile instanceof GroupItem) {
            // loadIcon returns true when the icon it had was out of date. That triggers a refresh
            // through IconRefresher, using the host context.
            boolean iconOutdated = host.wallpaperManager.loadIcon(((GroupItem)tile).getInfo(), tile, baseTileHolder.iconImageView);
            if (iconOutdated) {
                IconRefresher.INSTANCE.refresh(host.context);
            }
        } else if(tile == null) {
            // A missing tile is reported to the error logger rather than thrown, so binding
            // carries on without an icon.
            ErrorLogger.report(new RuntimeException("hsi == null || viewHolder.iconImageView == null"), null);
        }

    }

    @Override
    public void attachClickListener(final TileViewHolder viewHolder, final View view) {
        // The listener keeps the holder, not a position, so the position is looked up at click
        // time.
        view.setOnClickListener(new ActionClickListener(viewHolder, this));
    }

    /**
     * Returns false when both positions are equal or the target tile is not an editable
     * EpoxyModel; otherwise it returns what TileMover.moveTile reports. Example: moving from 2 to
     * 5 onto an editable EpoxyModel calls moveTile(2, 5). controller.adapter is this adapter once
     * the constructor has registered it.
     */
    @Override
    public boolean canMoveTile(int fromPosition, int toPosition) {
        DatabaseHelper controller = host.databaseHelper;
        Objects.requireNonNull(controller);
        boolean moved = false;
        if (fromPosition != toPosition) {
            HomeScreenItem target = controller.adapter.tiles.get(toPosition);
            Objects.requireNonNull(controller.host.databaseHelper);
            if (target instanceof EpoxyModel && ((EpoxyModel) target).editable) {
                TileMover mover = controller.tileMover;
                Objects.requireNonNull(mover);
                moved = mover.moveTile(fromPosition, toPosition);
            }
        }
        return moved;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops any running animation so it does not carry over when the view is reused for
        // another tile.
        holder.itemView.clearAnimation();
    }

    @Override
    public HomeScreenItem getTileAt(final RecyclerView.ViewHolder holder) {
        // The binding position is NO_POSITION (-1) while an update is pending, and it can exceed
        // the list when the list has just shrunk. Both cases return null, which callers must
        // handle.
        int position = holder.getBindingAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < tiles.size() ? tiles.get(position) : null;
    }

    /**
     * Rebinds only the part of the tile at position that the payload names (1 toggle state, 2
     * media controls, 3 expand state).
     */
    public final void notifyItemChangedWithPayload(int position, Object payload) {
        // A non-null payload reaches the three-argument onBindViewHolder, where 1, 2 and 3 are
        // handled and other values are ignored.
        notifyItemChanged(position, payload);
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public long getItemId(int index) {
        // Used by the stable-id mechanism, so each tile's id has to stay the same across list
        // replacements for views to be reused correctly.
        return tiles.get(index).id;
    }

    @Override
    public int getItemViewType(int index) {
        // This number is what TileFactory.create switches on, so each item's viewType must be one
        // of the factory's cases.
        return tiles.get(index).viewType;
    }

    @Override
    public boolean isSwipeable(HomeScreenItem tile) {
        Objects.requireNonNull(this.host.databaseHelper);
        // Only editable EpoxyModel tiles can be swiped. The helper null check runs first, so this
        // throws when the host has no database helper, even for a tile that would return false.
        return tile instanceof EpoxyModel && ((EpoxyModel) tile).editable;
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        // Only asserts that the host has a database helper, throwing NullPointerException when it
        // does not.
        Objects.requireNonNull(host.databaseHelper);
    }

    @Override
    public void onTileDismissed(TileViewHolder holder)
    {
        // A stale holder (NO_POSITION) is ignored; otherwise the row is bound again in place, so a
        // swiped-away view is redrawn at its position.
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION)
            this.notifyItemChanged(position);
    }

    @Override
    public void onTileDragged(TileViewHolder holder, int newPosition)
    {
        // The tile at the old position handles the swipe through onSwiped. If it returns false,
        // the row is rebound so the view returns to its resting state. Example: onSwiped(3, 4)
        // returning false triggers notifyItemChanged(3).
        int oldPosition = holder.getBindingAdapterPosition();
        if (oldPosition != RecyclerView.NO_POSITION && !this.tiles.get(oldPosition).onSwiped(oldPosition, newPosition))
            this.notifyItemChanged(oldPosition);
    }

    @Override
    public void onTileTouched(TileViewHolder holder)
    {
        // Forwards the touch to the wallpaper manager without looking at the holder.
        host.wallpaperManager.onTileTouched();
    }

    @Override
    public void attachLongClickListener(TileViewHolder holder, View view) {
        // The listener keeps both the adapter and the holder, so a long click can resolve its tile
        // through getTileAt.
        view.setOnLongClickListener(new TileLongClickListener(this, holder));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {
        TileViewHolder viewHolder = (TileViewHolder) holder;
        // No payloads means a full rebind, the same as the two-argument overload.
        if (payloads.isEmpty()) {
            tiles.get(position).bind(viewHolder);
        } else {
            HomeScreenItem tile = tiles.get(position);
            // RecyclerView can collect several payloads before one bind, and each is applied in
            // order. A repeated payload is applied again, and null entries are skipped.
            Iterator iterator = payloads.iterator();
            while (iterator.hasNext()) {
                Object payload = iterator.next();
                if(payload == null) {
                    continue;
                }
                // areEqual uses equals, so only boxed Integer payloads match; a Long or String
                // with the same digits is ignored.
                if (Intrinsics.areEqual(payload, 1)) {
                    ToggleTile toggle = null;
                    if(tile instanceof ToggleTile) {
                        toggle = (app.core.ToggleTile) tile;
                    }
                   if(toggle != null) {
                       // Assumes the holder for a toggle tile is a CompoundButtonViewHolder; a
                       // different holder type makes this cast throw ClassCastException.
                       toggle.bindToggleState((CompoundButtonViewHolder) viewHolder);
                   }
                } else if(Intrinsics.areEqual(payload, 3)) {
                    DragTile dragTile = null;
                    if(tile instanceof DragTile) {
                        dragTile = (DragTile) tile;
                    }
                    if(dragTile != null) {
                        // Assumes DragTile rows are built with NotificationPreviewViewHolder; only
                        // the expand state is reapplied, not the rest of the row.
                        NotificationPreviewViewHolder previewViewHolder = (NotificationPreviewViewHolder) viewHolder;
                        dragTile.expandState.applyTo(previewViewHolder);
                    }
                } else if(Intrinsics.areEqual(payload, 2)) {
                    MediaControlsItem controlsItem = null;
                    if(tile instanceof MediaControlsItem) {
                        controlsItem = (MediaControlsItem) tile;
                    }
                    if(controlsItem != null) {
                        // For media tiles, payload 2 runs the item's full bind on this holder.
                        controlsItem.bind(viewHolder);
                    }
                }
            }
        }
    }

    /**
     * Info row with an underlined action text and an icon sized from the host's layout config. Its
     * constructor passes (false, 8), so the whole row still gets click and long-click listeners.
     */
    public static final class InfoTileViewHolder extends TileViewHolder {
        public TextView headerText;
        public ImageView iconImage;
        public final View iconFrame;
        public final TextView actionText;

        @Override
        public String toString()
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("BAnswyu0duMHdFgAboM{");
            stringbuilder.append(super.toString());
            stringbuilder.append('}');
            return stringbuilder.toString();
        }


        public InfoTileViewHolder(ScrollbarHost host, TileModel tileModel, ViewGroup parent)
        {

            super(host, tileModel, ViewInflater.inflate(parent, R.layout.home_tile_info, false, 2), false, 8);
            View backgroundView = this.itemView.findViewById(R.id.background_view);
            this.iconFrame = this.itemView.findViewById(R.id.icon_frame);
            TextView actionText = this.itemView.findViewById(R.id.action_1_text);
            this.actionText = actionText;
            ImageView iconImage = this.itemView.findViewById(R.id.icon_image_view);
            this.iconImage = iconImage;
            TextView headerText = this.itemView.findViewById(R.id.header_text_view);
            this.headerText = headerText;
            // The underline flag is OR-ed in so the action text is underlined while keeping its
            // other paint flags.
            actionText.setPaintFlags(actionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The background is about 11/12 of the icon size, truncated to an int. For example,
            // iconSize 48 gives 44.0016, so 44, and iconSize 96 gives 88.
            int backgroundSize = (int)(host.layoutConfig.iconSize * 0.9167);
            ViewGroup.LayoutParams layoutparams = backgroundView.getLayoutParams();
            layoutparams.height = backgroundSize;
            layoutparams.width = backgroundSize;
            backgroundView.setLayoutParams(layoutparams);

            // The icon frame is set to exactly iconSize in both dimensions, so the background sits
            // slightly smaller than the icon.
            int iconSize = host.layoutConfig.iconSize;
            ViewGroup.LayoutParams lp = iconFrame.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
            iconFrame.setLayoutParams(lp);
        }
    }

    /**
     * Maps each view type number to a layout and holder class. Numbers with no case, such as 7 and
     * 17, fall to the default branch and throw.
     */
    public static final class TileFactory
    {

        public TileFactory(DefaultConstructorMarker marker) {
        }

        public final HomeTileAdapter.TileViewHolder create(ScrollbarHost host, TileModel tileModel, ViewGroup parent, int type)
        {
            switch(type) {
                case 0 :{
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_default, false, 2);
                    // Cases 0, 19 and 28 pass (false, true, 8) to BaseTileHolder, while cases 9,
                    // 15, 16, 24 and 34 pass (false, false, 8); only the fifth argument differs.
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view, false, true, 8);
                    return viewHolder;
                }
                case 1: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_padding, false, 2);
                    // Uses the padding layout with a plain holder and no listeners; isSpacer
                    // returns false here because only case 2 builds a PaddingViewHolder.
                    TileViewHolder viewHolder = new TileViewHolder(host, tileModel, view, false);
                    return viewHolder;
                }
                case 2: {
                    PaddingViewHolder viewHolder = new PaddingViewHolder(host, tileModel, parent);
                    return viewHolder;
                }
                case 3: {
                    InfoTileViewHolder viewHolder = new InfoTileViewHolder(host, tileModel, parent);
                    return viewHolder;
                }
                case 4: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_notification_preview, false, 2);
                    // With defaults 32, this preview gets expand-button wiring and the tinted
                    // arrow, and its end-swipe is off because expandable is false.
                    NotificationPreviewViewHolder viewHolder = new NotificationPreviewViewHolder(host, tileModel, view,false, true,false,true, 32);
                    return viewHolder;
                }
                case 5: {
                    ConversationTileViewHolder viewHolder = new ConversationTileViewHolder(host, tileModel, parent, false );
                    return viewHolder;
                }
                case 6: {
                    MediaTileViewHolder viewHolder = new MediaTileViewHolder(host, tileModel, parent);
                    return viewHolder;
                }
                case 8: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_section_header, false, 2);
                    HeaderViewHolder viewHolder = new HeaderViewHolder(host, tileModel, view, false);
                    return viewHolder;
                }
                case 9: {
                    View view = ViewInflater.inflate(parent, R.layout.actions_tile_default, false, 2);
                    // Same layout as case 19; the two cases differ only in the fifth
                    // BaseTileHolder argument.
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view, false, false, 8);
                    return viewHolder;
                }
                case 10: {
                    CheckboxTileViewHolder viewHolder = new CheckboxTileViewHolder(host, tileModel, parent );
                    return viewHolder;
                }
                case 11: {
                    SelectableTileViewHolder viewHolder = new SelectableTileViewHolder(host, tileModel, parent);
                    return viewHolder;
                }
                case 12: {
                    DragHandleViewHolder viewHolder = new DragHandleViewHolder(host, tileModel, parent);
                    return viewHolder;
                }
                case 13:{
                    View view = ViewInflater.inflate(parent, R.layout.actions_tile_empty_state, false, 2);
                    HeaderViewHolder viewHolder = new HeaderViewHolder(host, tileModel, view, false, 8);
                    return viewHolder;
                }
                case 14:{
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_text_only, false, 2);
                    HeaderViewHolder viewHolder = new HeaderViewHolder(host, tileModel, view, false, 8);
                    return viewHolder;
                }
                case 15: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_custom_icon, false, 2);
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view, false, false, 8);
                    return viewHolder;
                }
                case 16: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_widget_preview, false, 2);
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view,false,false, 8);
                    return viewHolder;
                }
                case 18: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_widget, false, 2);
                    // Cases 18 and 20 share WidgetViewHolder and differ only in the inflated
                    // layout.
                    WidgetViewHolder viewHolder = new WidgetViewHolder(host, tileModel, view);
                    return viewHolder;
                }
                case 19: {
                    View view = ViewInflater.inflate(parent, R.layout.actions_tile_default, false, 2);
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view, false, true, 8);
                    return viewHolder;
                }
                case 20: {
                    View view = ViewInflater.inflate(parent, R.layout.actions_tile_widget, false, 2);
                    WidgetViewHolder viewHolder = new WidgetViewHolder(host, tileModel, view);
                    return viewHolder;
                }
                case 21: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_secondary_text, false, 2);
                    // Cases 21 and 22 share SecondaryTextViewHolder and differ only in the
                    // inflated layout.
                    SecondaryTextViewHolder viewHolder = new SecondaryTextViewHolder(host, tileModel, view, false);
                    return viewHolder;
                }
                case 22: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_small_with_secondary_text, false, 2);
                    SecondaryTextViewHolder viewHolder = new SecondaryTextViewHolder(host, tileModel, view, false);
                    return viewHolder;
                }
                case 23: {
                    View view = ViewInflater.inflate(parent, R.layout.actions_tile_widget_placeholder, false, 2);
                    TileViewHolder viewHolder = new TileViewHolder(host, tileModel, view,false, 8);
                    return viewHolder;
                }
                case 24: {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_shortcut_preview_header, false, 2);
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view, false, false, 8);
                    return viewHolder;
                }
                case 25: {
                    BadgedTileHolder viewHolder = new BadgedTileHolder(host, tileModel, parent);
                    return viewHolder;
                }
                case 26: {
                    Object lock = ResourceLock.LOCK;
                    Drawable drawable = host.context.getDrawable(R.drawable.ic_delete_24dp);
                    SecondaryButtonViewHolder viewHolder = new SecondaryButtonViewHolder(host, tileModel, parent, drawable);
                    return viewHolder;
                }
                case 27 : {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_headline, false, 2);
                    HeadlineViewHolder viewHolder = new HeadlineViewHolder(host, tileModel, view,false);
                    return viewHolder;
                }
                case 28 : {
                    View view = ViewInflater.inflate(parent, R.layout.home_tile_indented, false, 2);
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view,false, true, 8);
                    return viewHolder;
                }
                case 29 : {
                    View view = ViewInflater.inflate(parent, R.layout.actions_tile_notification_preview, false, 2);
                    // Defaults 96 combine bits 32 and 64: the expand button is wired, the layout's
                    // arrow is kept, and end-swipe is on.
                    NotificationPreviewViewHolder viewHolder = new NotificationPreviewViewHolder(host, tileModel, view,true,false,false,false, 96);
                    return viewHolder;
                }
                case 30 : {
                    View view = ViewInflater.inflate(parent, R.layout.dialog_sheet_button_positive, false, 2);
                    HeaderViewHolder viewHolder = new HeaderViewHolder(host, tileModel, view, false, 8);
                    return viewHolder;
                }
                case 31 : {
                    View view = ViewInflater.inflate(parent, R.layout.dialog_sheet_button_negative, false, 2);
                    HeaderViewHolder viewHolder = new HeaderViewHolder(host, tileModel, view, false, 8);
                    return viewHolder;
                }
                case 32 : {
                    // Same holder as case 5, plus horizontal material16 padding on the container.
                    ConversationTileViewHolder viewHolder = new ConversationTileViewHolder(host, tileModel, parent,true);
                    return viewHolder;
                }
                case 33 : {
                    View view = ViewInflater.inflate(parent, R.layout.dialog_sheet_header, false, 2);
                    HeaderViewHolder viewHolder = new HeaderViewHolder(host, tileModel, view, false);
                    return viewHolder;
                }
                case 34 : {
                    View view = ViewInflater.inflate(parent, R.layout.calendar_tile_button, false, 2);
                    BaseTileHolder viewHolder = new BaseTileHolder(host, tileModel, view, false, false, 8);
                    return viewHolder;
                }
                default:
                    // The type is boxed into the exception so the bad value appears in the error.
                    throw new SwitchCaseException(Integer.valueOf(type));
            }
        }
    }



    /**
     * Describes to DiffUtil how the old tile list maps onto the new one, so only changed rows are
     * updated.
     */
    public static final class TileDiffCallback extends DiffUtil.Callback {

        public final List<HomeScreenItem> oldItems;
        public final List<HomeScreenItem> newItems;

        public TileDiffCallback(List<? extends HomeScreenItem> oldItems, List<? extends HomeScreenItem> newItems) {
            // The casts only change the static element type; this callback only reads the lists
            // and never adds to them.
            this.oldItems = (List<HomeScreenItem>) oldItems;
            this.newItems = (List<HomeScreenItem>) newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // DiffUtil asks this only for pairs that areItemsTheSame already matched; false leads
            // to a change notification for that row.
            return oldItems.get(oldItemPosition).hasSameContents(newItems.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity check delegated to the tile; it should match when the two items stand for
            // the same row even if their content differs.
            return oldItems.get(oldItemPosition).isSameItem(newItems.get(newItemPosition));
        }
    }
}

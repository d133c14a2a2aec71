/*
 * Shows a floating dialog that lists profiles in a RecyclerView, with a separate tile for adding
 * one. Creating a ProfileDialogParams asks the host's DialogManager to show the dialog right away.
 * createDialog then builds the ProfileDialog, which inflates the layout, caps its height and
 * attaches a ProfilesAdapter. Each item's getViewType returns a layout id, and the adapter uses it
 * to pick a view holder: AddTileItem gets the add tile and ordinary items get the default tile.
 * Items order themselves by most recent use.
 */
package app.core;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.ui.MaxLinearLayout;
import dralalio.launcher.util.SwitchCaseException;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileDialog extends FloatingDialogBase<ProfileDialog.ProfileDialogParams> {
    /**
     * Holds the inflated root so that dismiss can fade it out later.
     */
    public final ViewGroup dialogView;
    public final int layoutRes;

    public ProfileDialog(HostScope hostScope, final ProfileDialogParams params) {
        super(hostScope, params, R.layout.profile_dialog);
        this.layoutRes = R.layout.profile_dialog;
        final ProfilesAdapter adapter = new ProfilesAdapter(this, params.profiles);
        ViewGroup root = inflateView();
        this.dialogView = root;
        ViewGroup viewGroup = (ViewGroup) root.findViewById(R.id.dialog);
        // When the layout has no view with id dialog, the root is used instead. Either way the
        // view must be a MaxLinearLayout, or the cast on the next line throws.
        if (viewGroup == null) {
            viewGroup = root;
        }
        ((MaxLinearLayout) viewGroup).setMaxHeight(this.services.favoritesLayout.maxDialogHeight());
        // recycler_view is not null-checked, so the layout must contain it.
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutRes() {
        return this.layoutRes;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss runs first, then the root fades to fully transparent over 250 ms.
        // ActionWrapper runs once that animation ends.
        this.dialogView.animate().alpha(0.0f).setDuration(250L).setInterpolator(Animations.interpolator).withEndAction(new ActionWrapper(this));
    }

    public static final class AddTileViewHolder extends SortedListAdapter.ViewHolder<ProfileItem> {
        public final ProfileDialog dialog;

        public AddTileViewHolder(ProfileDialog profileDialog, View view) {
            super(view);
            this.dialog = profileDialog;
        }

        @Override
        public void bind(ProfileItem profileItem) {
            // The bound item is ignored; every add tile gets the same kind of click listener.
            this.rootView.setOnClickListener(new AddTileClickListener(this));
        }
    }

    public static final class ProfileDialogParams extends DialogParams {
        public final ScrollbarHost host;
        public final boolean cancelable;
        public final List<ProfileItem> profiles;

        /**
         * Constructing the params also shows the dialog, so creating an instance is enough to make
         * it appear.
         */
        public ProfileDialogParams(ScrollbarHost host, boolean cancelable, List<? extends ProfileItem> profiles) {
            this.host = host;
            this.cancelable = cancelable;
            // The wildcard list is cast rather than copied, so later changes to the caller's list
            // are seen here.
            this.profiles = (List<ProfileItem>) profiles;
            DialogManager.showDialog(host.dialogManager, this, false, null, 6);
        }

        @Override
        public DialogPresenter createDialog(HostScope hostScope) {
            return new ProfileDialog(hostScope, this);
        }

        @Override
        public void onCancel() {
            // Cancelling the dialog refreshes the host's profile store.
            this.host.profileStore.refresh();
        }
    }

    public static class ProfileItem implements SortedListAdapter.Item {
        public final ProfileData data;
        public final String name;

        public ProfileItem(String name, ProfileData data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public boolean isSameItem(Object other) {
            // Items count as the same when id and key match. The cast is unchecked, so other must
            // be a ProfileItem.
            ProfileItem otherItem = (ProfileItem) other;
            return this.data.id == otherItem.data.id && Intrinsics.areEqual(this.data.key, otherItem.data.key);
        }

        @Override
        public boolean hasSameContent(Object other) {
            ProfileItem otherItem = (ProfileItem) other;
            // Content counts as equal only when both the name and the whole ProfileData are equal.
            return Intrinsics.areEqual(this.name, otherItem.name) && Intrinsics.areEqual(this.data, otherItem.data);
        }

        @Override
        public int compareTo(Object other) {
            ProfileItem otherItem = (ProfileItem) other;
            // createdAt decides only when lastUsedAt ties. Negating the result reverses
            // Intrinsics.compare's order for both fields.
            int result = Intrinsics.compare(this.data.lastUsedAt, otherItem.data.lastUsedAt);
            if (result == 0) {
                result = Intrinsics.compare(this.data.createdAt, otherItem.data.createdAt);
            }
            // Example: when lastUsedAt is 200 against 100, compare gives 1 and the negation gives
            // -1, so the more recently used item sorts first.
            return -result;
        }

        @Override
        public int getViewType() {
            // The layout id doubles as the view type, which onCreateViewHolder matches against.
            return R.layout.profile_tile_default;
        }
    }

    public static final class ProfilesAdapter extends SortedListAdapter<ProfileItem, SortedListAdapter.ViewHolder<ProfileItem>> {
        public final ProfileDialog dialog;

        public ProfilesAdapter(ProfileDialog profileDialog, List<? extends ProfileItem> profiles) {
            super(ProfileItem.class, profiles);
            this.dialog = profileDialog;
        }

        @Override
        public SortedListAdapter.ViewHolder<ProfileItem> onCreateViewHolder(View view, int viewType) {
            // Any view type other than the two tile layouts throws SwitchCaseException.
            if (viewType == R.layout.profile_tile_add) {
                return new AddTileViewHolder(this.dialog, view);
            }
            if (viewType == R.layout.profile_tile_default) {
                return new ProfileTileViewHolder(this.dialog, view);
            }
            throw new SwitchCaseException("Invalid layout for profiles dialog");
        }
    }

    public static final class ProfileTileViewHolder extends SortedListAdapter.ViewHolder<ProfileItem> {
        public final TextView contentText;
        public final ImageView deleteButton;
        public final ProfileDialog dialog;
        public final TextView headerText;

        public ProfileTileViewHolder(ProfileDialog profileDialog, View view) {
            super(view);
            this.dialog = profileDialog;
            // Views are looked up once per holder and reused on every bind.
            this.headerText = (TextView) view.findViewById(R.id.header_text_view);
            this.contentText = (TextView) view.findViewById(R.id.content_text_view);
            this.deleteButton = (ImageView) view.findViewById(R.id.delete_image_view);
        }

        /**
         * Listeners are replaced on each bind, so a recycled view acts on the item bound to it
         * now.
         */
        @Override
        public void bind(ProfileItem profileItem) {
            // the last argument selects the action: 0 for the tile itself, 1 for the delete button
            this.rootView.setOnClickListener(new ProfileTileClickListener(this, profileItem, 0));
            this.headerText.setText(profileItem.name);
            // Formats the creation time as a numeric date with year and time, in the device
            // locale, and inserts it into the profile_dialog_created_at string.
            String createdAt = DateUtils.formatDateTime(this.rootView.getContext(), profileItem.data.createdAt,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
            this.contentText.setText(this.rootView.getResources().getString(R.string.profile_dialog_created_at, createdAt));
            this.deleteButton.setOnClickListener(new ProfileTileClickListener(this, profileItem, 1));
        }
    }

    public static final class AddTileItem extends ProfileItem {
        /**
         * A single shared instance stands for the add tile in the list.
         */
        public static final AddTileItem INSTANCE = new AddTileItem();

        public AddTileItem() {
            // Uses fixed placeholder data, so isSameItem, hasSameContent and compareTo treat it
            // like any other profile.
            super("add", new ProfileData(-1, "", 0, -1L, -1L));
        }

        @Override
        public int getViewType() {
            // This view type sends the item to AddTileViewHolder instead of the default tile.
            return R.layout.profile_tile_add;
        }
    }
}

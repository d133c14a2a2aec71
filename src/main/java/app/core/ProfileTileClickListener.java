package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A profile tile of the profiles dialog: action 0 (the tile) uses the profile and closes the
 * dialog, action 1 (the delete button) deletes it from the store and the list.
 */
public final class ProfileTileClickListener implements View.OnClickListener {
    public final ProfileDialog.ProfileTileViewHolder holder;
    public final ProfileDialog.ProfileItem item;
    public final int action;

    public ProfileTileClickListener(ProfileDialog.ProfileTileViewHolder holder, ProfileDialog.ProfileItem item, int action) {
        this.holder = holder;
        this.item = item;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        ProfileDialog dialog = holder.dialog;
        ProfileStore store = dialog.services.profileStore;
        if (action == 0) {
            store.use(item.data);
            dialog.dismiss();
            return;
        }
        store.delete(item.data);
        RecyclerView.Adapter<?> adapter = holder.getBindingAdapter();
        if (adapter instanceof ProfileDialog.ProfilesAdapter) {
            ((ProfileDialog.ProfilesAdapter) adapter).items.remove(item);
        }
    }
}

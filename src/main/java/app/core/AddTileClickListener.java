/*
 * Creates a profile in the profile store when the add tile is tapped, and appends it to the items
 * of the profiles adapter.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The add tile of the profiles dialog: a new profile is saved and listed.
 */
public final class AddTileClickListener implements View.OnClickListener {
    public final ProfileDialog.AddTileViewHolder holder;

    public AddTileClickListener(ProfileDialog.AddTileViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ProfileDialog.ProfileItem item = holder.dialog.services.profileStore.add();
        // The binding adapter is null when the holder is not bound; instanceof is then false, so
        // the profile is stored but not appended.
        RecyclerView.Adapter<?> adapter = holder.getBindingAdapter();
        if (adapter instanceof ProfileDialog.ProfilesAdapter) {
            ((ProfileDialog.ProfilesAdapter) adapter).items.add(item);
        }
    }
}

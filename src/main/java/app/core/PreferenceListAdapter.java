/*
 * Turns a flat list of rows into settings views. Each row's class picks one of three view types;
 * headers get the category layout and all other rows the item layout. A screen row opens its
 * screen through the page by key. A preference row shows a switch when it has one, is dimmed while
 * blocked, and on a click flips the switch and runs its click listener. A change redraws the whole
 * list, and so does any change to the default shared preferences while the adapter is attached.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a settings page: headers, preferences (switch rows flip their preference on a
 * click) and rows opening nested screens.
 */
public final class PreferenceListAdapter extends RecyclerView.Adapter<PreferenceListAdapter.ItemHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PREFERENCE = 1;
    public static final int TYPE_SCREEN = 2;

    public final SettingsPage page;
    /**
     * Holds Header, PreferenceScreenModel or PreferenceItem objects. Any other class fails the
     * PreferenceItem cast in onBindViewHolder.
     */
    public List<Object> rows = new ArrayList<>();

    public PreferenceListAdapter(SettingsPage page) {
        this.page = page;
    }

    /**
     * The list is used as given, not copied, and every row is redrawn because no diff is computed.
     */
    public void setRows(List<Object> rows) {
        this.rows = rows;
        this.notifyDataSetChanged();
    }

    // A setting that changes later (a dialog's answer, a permission given) is drawn again too.
    private final android.content.SharedPreferences.OnSharedPreferenceChangeListener changes = (prefs, key) -> notifyDataSetChanged();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The listener is registered on attach and unregistered on detach, so it does not outlive
        // the list. Only the default preferences are heard; a switch row stored elsewhere redraws
        // through its click instead.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(recyclerView.getContext()).registerOnSharedPreferenceChangeListener(changes);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(recyclerView.getContext()).unregisterOnSharedPreferenceChangeListener(changes);
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = this.rows.get(position);
        if (row instanceof PreferenceScreenModel.Header) {
            return TYPE_HEADER;
        }
        // Any row that is neither a header nor a screen is treated as a preference row.
        return row instanceof PreferenceScreenModel ? TYPE_SCREEN : TYPE_PREFERENCE;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ItemHolder uses a root that is itself a TextView as the title, so the header layout
        // needs no separate title id.
        int layoutRes = viewType == TYPE_HEADER ? R.layout.settings_category : R.layout.settings_item;
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        Object row = this.rows.get(position);
        Context context = holder.view.getContext();
        if (row instanceof PreferenceScreenModel.Header) {
            holder.title.setText(((PreferenceScreenModel.Header) row).title);
        } else if (row instanceof PreferenceScreenModel) {
            final PreferenceScreenModel screen = (PreferenceScreenModel) row;
            holder.bind(screen.iconRes, screen.title, screen.summary);
            // Holders of this type are reused for both screen rows and preference rows. The switch
            // is therefore hidden explicitly here and in the non-switch branch below.
            holder.switchView.setVisibility(View.GONE);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceListAdapter.this.page.open(screen.key);
                }
            });
        } else {
            final PreferenceItem item = (PreferenceItem) row;
            holder.bind(item.iconRes, item.getTitle(context), item.getSummary(context));
            if (item.isSwitch()) {
                holder.switchView.setVisibility(View.VISIBLE);
                holder.switchView.setChecked(item.isChecked());
            } else {
                holder.switchView.setVisibility(View.GONE);
            }
            // A row held off by the preference it depends on is greyed out and takes no clicks.
            holder.view.setEnabled(!item.blocked);
            holder.switchView.setEnabled(!item.blocked);
            // Blocked rows are drawn at 0.4 alpha. Resetting to 1.0 undoes this when a reused
            // holder is bound to an unblocked row.
            holder.view.setAlpha(item.blocked ? 0.4F : 1.0F);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean changed = false;
                    if (item.isSwitch()) {
                        // The switch value is flipped before the click listener runs, so the
                        // listener already reads the new value through isChecked.
                        item.toggle();
                        changed = true;
                    }
                    if (item.clickListener != null && item.clickListener.onClick(item, holder)) {
                        changed = true;
                    }
                    // Rows that depend on this one may have changed too, so all are drawn again.
                    if (changed && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The redraw is skipped when the holder no longer has an adapter position,
                        // for example after it was removed.
                        PreferenceListAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * One row's views; view is the whole row.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView icon;
        public final TextView title;
        public final TextView summary;
        public final CompoundButton switchView;

        public ItemHolder(View view) {
            super(view);
            this.view = view;
            this.icon = (ImageView) view.findViewById(R.id.settings_item_icon);
            // When the root itself is a TextView it serves as the title, as for header rows, which
            // set only the title.
            this.title = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.settings_item_title);
            this.summary = (TextView) view.findViewById(R.id.settings_item_summary);
            this.switchView = (CompoundButton) view.findViewById(R.id.settings_item_switch);
        }

        public void bind(int iconRes, CharSequence title, CharSequence summary) {
            if (iconRes != 0) {
                this.icon.setImageResource(iconRes);
            } else {
                // A zero resource clears the icon, so a reused holder does not keep the previous
                // row's image.
                this.icon.setImageDrawable(null);
            }
            this.title.setText(title);
            this.summary.setText(summary);
            // A null or empty summary hides its line, so the row keeps no blank space for it.
            this.summary.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}

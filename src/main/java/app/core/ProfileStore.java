/*
 * Keeps the saved profiles in memory and mirrors them to a private preferences file as one JSON
 * array string. The constructor loads that array through refresh, and add, use and delete each
 * change the in-memory list and then write the whole list back through save. A separate "next_id"
 * counter in the same file numbers new profiles. The public methods are synchronized on the store,
 * so the list and the file are changed under one lock.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.R;

/**
 * The saved profiles, kept in the preferences file "profiles" as a JSON list: what the profiles
 * dialog lists, adds, uses and deletes.
 */
public final class ProfileStore {
    public final Context context;
    public final SharedPreferences storage;
    public final List<ProfileDialog.ProfileItem> profiles = new ArrayList<>();

    public ProfileStore(Context context) {
        this.context = context;
        this.storage = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
        refresh();
    }

    /**
     * The profiles followed by the add tile, as the dialog lists them.
     */
    public synchronized List<ProfileDialog.ProfileItem> items() {
        // A copy is returned, so callers can change it without touching the stored list; the add
        // tile always comes last.
        List<ProfileDialog.ProfileItem> items = new ArrayList<>(profiles);
        items.add(ProfileDialog.AddTileItem.INSTANCE);
        return items;
    }

    /**
     * Reads the stored profiles again.
     */
    public synchronized void refresh() {
        // The list is cleared first, so a parse error leaves only the entries read before the bad
        // one.
        profiles.clear();
        try {
            JSONArray array = new JSONArray(storage.getString("profiles", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ProfileData data = new ProfileData(json.getLong("id"), json.getString("key"), json.getInt("type"),
                        json.getLong("createdAt"), json.getLong("lastUsedAt"));
                profiles.add(new ProfileDialog.ProfileItem(json.getString("name"), data));
            }
        } catch (JSONException e) {
            ErrorLogger.log(e, null);
        }
    }

    /**
     * A new profile, named by its number, created and used now.
     */
    public synchronized ProfileDialog.ProfileItem add() {
        // With no counter stored, the first profile gets id 1 and key "profile_1", and the counter
        // becomes 2.
        long id = storage.getLong("next_id", 1L);
        long now = System.currentTimeMillis();
        ProfileDialog.ProfileItem item = new ProfileDialog.ProfileItem(context.getString(R.string.profile_default_name, id),
                new ProfileData(id, "profile_" + id, 0, now, now));
        profiles.add(item);
        storage.edit().putLong("next_id", id + 1).apply();
        save();
        return item;
    }

    /**
     * The profile is the one in use from now on: it is listed first.
     */
    public synchronized void use(ProfileData data) {
        for (int i = 0; i < profiles.size(); i++) {
            ProfileDialog.ProfileItem item = profiles.get(i);
            // The match is by id alone; the name and list position are kept and only lastUsedAt is
            // set to now.
            if (item.data.id == data.id) {
                profiles.set(i, new ProfileDialog.ProfileItem(item.name, new ProfileData(data.id, data.key, data.type,
                        data.createdAt, System.currentTimeMillis())));
            }
        }
        save();
    }

    public synchronized void delete(ProfileData data) {
        // Walking backwards lets remove shift later items without skipping any, so every entry
        // with that id goes.
        for (int i = profiles.size() - 1; i >= 0; i--) {
            if (profiles.get(i).data.id == data.id) {
                profiles.remove(i);
            }
        }
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (ProfileDialog.ProfileItem item : profiles) {
                array.put(new JSONObject().put("id", item.data.id).put("key", item.data.key).put("type", item.data.type)
                        .put("createdAt", item.data.createdAt).put("lastUsedAt", item.data.lastUsedAt).put("name", item.name));
            }
        } catch (JSONException e) {
            ErrorLogger.log(e, null);
        }
        // If a JSONException occurs, the entries added before it are still written, which replaces
        // the stored list.
        storage.edit().putString("profiles", array.toString()).apply();
    }
}

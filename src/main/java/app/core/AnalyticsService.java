package app.core;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote configuration service, which cannot be reached here. It answers the
 * values kept in the preferences file {@link #STORE} (as text, lists as JSON arrays), where a
 * fetch would have left them (the start writes them there); any other key answers "no value"
 * (null, or the given default), so callers use their built-in defaults. enable() activates the
 * configuration and tells the listeners.
 */
public final class AnalyticsService {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final String STORE = "remote_config";

    public final Context context;
    public final List<RefreshableSource> changeListeners = new CopyOnWriteArrayList<>();
    public volatile boolean enabled;

    public AnalyticsService(Context context) {
        this.context = context;
    }

    public void enable() {
        enabled = true;
        for (RefreshableSource listener : changeListeners) {
            listener.refreshUpdateState();
        }
    }

    public Value getValue(String key) {
        String value = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, null);
        return value == null ? null : new Value(VALUE_SOURCE_REMOTE, value);
    }

    public Boolean getBoolean(String key) {
        Value value = getValue(key);
        return value == null || value.source == VALUE_SOURCE_STATIC ? null : Boolean.valueOf(value.asString());
    }

    public Long getLong(String key) {
        Value value = getValue(key);
        if (value == null || value.source == VALUE_SOURCE_STATIC) {
            return null;
        }
        try {
            return Long.valueOf(value.asString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getString(String key) {
        Value value = getValue(key);
        return value == null || value.source == VALUE_SOURCE_STATIC ? null : value.asString();
    }

    public List<String> getList(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(value);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public List<Integer> getIntList(String key, List<Integer> defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            JSONArray array = new JSONArray(value);
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
            return list;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * One configuration value; source 0 means a static default rather than a fetched value.
     */
    public static final class Value {
        public final int source;
        public final String value;

        public Value(int source, String value) {
            this.source = source;
            this.value = value;
        }

        public String asString() {
            return value;
        }
    }
}

package app.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote configuration service, which cannot be reached here. It holds no
 * remote values: every lookup answers "no value" (null, or the given default), so callers use
 * their built-in defaults. enable() activates the (empty) configuration and tells the listeners.
 */
public final class AnalyticsService {
    public static final int VALUE_SOURCE_STATIC = 0;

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
        return null;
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
        return null;
    }

    public List<Integer> getIntList(String key, List<Integer> defaultValue) {
        return defaultValue;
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

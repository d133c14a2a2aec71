package app.core;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the remote analytics service, which cannot be reached here: events are kept in
 * memory and written to the log, and only while the user has opted in to analytics.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    public final Context context;
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    // The earliest time the next "open_action" event is logged; callers log it at most every few minutes
    public long nextOpenActionLogTime;

    public Analytics(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("dralalio.launcher.key.ANALYTICS", false);
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle params) {
        if (!isEnabled()) {
            return;
        }
        events.add(name);
        Log.d(TAG, params == null ? name : name + " " + params);
    }

    public static void log(Analytics analytics, String name) {
        analytics.logEvent(name, null);
    }

    // The mask marks params as left out by the caller
    public static void logEvent(Analytics analytics, String name, Bundle params, int mask) {
        analytics.logEvent(name, (mask & 2) != 0 ? null : params);
    }

    public static void logEvent$default(Analytics analytics, String name, Bundle params, int mask) {
        logEvent(analytics, name, params, mask);
    }
}

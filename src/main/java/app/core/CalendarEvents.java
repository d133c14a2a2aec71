package app.core;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The coming events of the chosen calendars, as the home screen shows them; read from the
 * calendar provider in the background, and empty while the events are off or READ_CALENDAR is
 * missing. Listeners hear on the main thread when the events were read again.
 */
public final class CalendarEvents {
    // Home reads the events again when it shows and the last read is older than this.
    public static final long MAX_AGE = 15 * DateUtils.MINUTE_IN_MILLIS;

    public final AppDependencies dependencies;
    public volatile CharSequence events = "";
    public volatile long lastRefreshTime;
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CalendarEvents(AppDependencies dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Reads the events again when the last read is older than maxAgeMillis, or always when force
     * is set.
     */
    public void refresh(long maxAgeMillis, boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!force && lastRefreshTime != 0L && now - lastRefreshTime < maxAgeMillis) {
            return;
        }
        if (!dependencies.preferences.getBoolean(CalendarSettings.KEY_ENABLED, false)
                || !dependencies.workScheduler.checkPermission(Manifest.permission.READ_CALENDAR)) {
            // Looked at again next time: the events may be turned on or allowed meanwhile
            lastRefreshTime = 0L;
            if (events.length() > 0) {
                events = "";
                notifyChanged();
            }
            return;
        }
        lastRefreshTime = now;
        final String filter = dependencies.preferences.getString(CalendarSettings.KEY_ID_FILTER, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // None coming, or the provider could not be read
                CharSequence loaded = CalendarDialog.loadEvents(dependencies.context, filter, System.currentTimeMillis());
                events = loaded == null ? "" : loaded;
                notifyChanged();
            }
        }, "calendar-events").start();
    }

    private void notifyChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : listeners) {
                    listener.run();
                }
            }
        });
    }
}

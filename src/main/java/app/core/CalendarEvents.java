package app.core;

import android.Manifest;
import android.os.SystemClock;

/**
 * The coming events of the chosen calendars, as the home screen shows them; read from the
 * calendar provider in the background, and empty while the events are off or READ_CALENDAR is
 * missing.
 */
public final class CalendarEvents {
    public final AppDependencies dependencies;
    public volatile CharSequence events = "";
    public volatile long lastRefreshTime;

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
        lastRefreshTime = now;
        if (!dependencies.preferences.getBoolean(CalendarSettings.KEY_ENABLED, false)
                || !dependencies.workScheduler.checkPermission(Manifest.permission.READ_CALENDAR)) {
            events = "";
            return;
        }
        final String filter = dependencies.preferences.getString(CalendarSettings.KEY_ID_FILTER, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                events = SettingsRepository.loadEvents(dependencies.context, filter, System.currentTimeMillis());
            }
        }, "calendar-events").start();
    }
}

package app.core;

import android.Manifest;
import android.content.SharedPreferences;

import dralalio.launcher.R;

/**
 * The calendar events on the home screen: whether they are on, which calendars they come from
 * (CALENDAR_ID_FILTER, comma separated ids, all calendars when unset) and the events last read.
 */
public final class CalendarSettings {
    public static final String KEY_ENABLED = "dralalio.launcher.key.CALENDAR_EVENTS_ENABLED";
    public static final String KEY_ID_FILTER = "dralalio.launcher.key.CALENDAR_ID_FILTER";

    public final AppDependencies dependencies;
    public final Services services;

    public CalendarSettings(ScrollbarHost dependencies) {
        this.dependencies = dependencies;
        this.services = new Services(dependencies);
    }

    /**
     * READ_CALENDAR was refused: the events stay off, and the system settings page is offered
     * where the permission can still be granted.
     */
    public void onPermissionDenied() {
        PrefsWriter.putBoolean(dependencies.preferences, KEY_ENABLED, false);
        dependencies.workScheduler.showRationale(dependencies, Manifest.permission.READ_CALENDAR, R.string.dialog_permission_required_calendar);
    }

    /** What the permission check reaches: the preferences and the container's events. */
    public static final class Services {
        public final SharedPreferences prefs;
        public final CalendarEvents calendarEvents;

        Services(ScrollbarHost dependencies) {
            this.prefs = dependencies.preferences;
            this.calendarEvents = dependencies.calendarEvents;
        }
    }
}

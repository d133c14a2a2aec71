/*
 * Builds the Customize settings screen. It nests the look section's screen first, then adds
 * toggles for the clock, calendar, media player and desktop labels, then rows that open dialogs
 * for calendar events, the calendars they come from, weather, its units and its place.
 * buildPreferenceScreen adds the finished screen to the parent builder and also returns it.
 * getChildren reports the look section as the only child. The click handlers read preferences when
 * a row is tapped, not when it is built, so each dialog opens with the values current at that
 * moment.
 */
package app.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import b.WeatherUnitsSheetBuilder;
import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import kotlin.Unit;

/**
 * Settings > Customize: the look of the home screen, what its top card shows, the labels of its
 * apps, and the calendar events and weather on it.
 */
public final class CustomizeSection extends SettingsNode {
    public final LookSection lookSection;

    public CustomizeSection(ScrollbarHost services) {
        // This key names this node, and buildPreferenceScreen builds the screen under it.
        super(services, "KEY_SCREEN_CUSTOMIZE");
        this.lookSection = new LookSection(services);
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_customize);
        builder.summary = this.context.getText(R.string.pref_customize_summary);
        builder.iconRes = R.drawable.ic_light_bulb_24dp;
        // This builder is passed as the parent, so the look section's screen sits inside this one,
        // ahead of the rows added below.
        this.lookSection.buildPreferenceScreen(builder);
        // The defaults are those the home screen reads these keys with.
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SHOW_CLOCK", true, R.string.pref_show_clock, 0));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SHOW_CALENDAR", true, R.string.pref_show_calendar, 0));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SHOW_MEDIA_PLAYER", true, R.string.pref_show_media_player, 0));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.HIDE_DESKTOP_LABELS", false, R.string.pref_hide_labels, 0));
        // Calendar events on home: turning them on asks for the calendar permission first.
        final CalendarSettings calendar = new CalendarSettings(this.services);
        PreferenceItem events = featureRow(CalendarSettings.KEY_ENABLED, R.string.pref_calendar_home_events_explanation,
                new CalendarToggleListener(calendar));
        builder.addPreference(events);
        PreferenceItem calendars = new PreferenceItem(CalendarSettings.KEY_ID_FILTER);
        calendars.titleRes = R.string.pref_calendars;
        calendars.clickListener = (item, holder) -> {
            showCalendarFilter(calendar);
            return false;
        };
        builder.addPreference(calendars);
        // Weather on home, its units and its place.
        final WeatherSettings weather = this.services.weatherSettings;
        builder.addPreference(featureRow(WeatherSettings.KEY_ENABLED, R.string.weather_enable_prompt, new WeatherToggleListener(weather)));
        PreferenceItem units = new PreferenceItem(b.SelectionCallback.KEY_METRIC_UNITS);
        units.titleRes = R.string.pref_weather_units;
        units.clickListener = (item, holder) -> {
            // The units are read on each tap, with metric as the default, so the units sheet opens
            // on the current choice.
            boolean metric = this.prefs.getBoolean(b.SelectionCallback.KEY_METRIC_UNITS, true);
            this.services.dialogManager.enqueue(false, new WeatherUnitsSheetBuilder(metric, weather));
            return false;
        };
        builder.addPreference(units);
        PreferenceItem location = new PreferenceItem("KEY_WEATHER_LOCATION");
        location.titleRes = R.string.dialog_weather_location_title;
        location.clickListener = (item, holder) -> {
            // The activity comes from the tapped row's view and is held only weakly, so the
            // location action does not keep it from being collected.
            new DialogAction(weather, new WeakReference<>((BaseLauncherActivity) holder.view.getContext())).invoke(null, holder.view);
            return false;
        };
        builder.addPreference(location);
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }

    @Override
    public List<SettingsNode> getChildren() {
        // This one-item list cannot be changed; callers must not add to it.
        return Collections.singletonList(this.lookSection);
    }

    /**
     * A row opening a feature's dialog, which turns the feature on or off through toggle; a
     * feature that needs Pro shows its preview there instead while locked.
     */
    private PreferenceItem featureRow(final String key, final int titleRes, final kotlin.jvm.functions.Function2<SimpleDialogSheet, Boolean, Unit> toggle) {
        PreferenceItem item = new PreferenceItem(key);
        item.titleRes = titleRes;
        item.clickListener = (row, holder) -> {
            // Read on each tap, with a missing key counting as off, so the dialog shows the
            // feature's current state.
            final boolean enabled = this.prefs.getBoolean(key, false);
            DialogManager.show(this.services.dialogManager, true, false, builder -> {
                builder.setTitle(titleRes);
                builder.configure(this.services.features, enabled, null, toggle);
                return Unit.INSTANCE;
            }, 0);
            return false;
        };
        return item;
    }

    /**
     * The calendars the events come from: every calendar the provider has, checked when the
     * filter holds it (all when there is no filter); each change is saved at once.
     */
    private void showCalendarFilter(final CalendarSettings calendar) {
        final List<Long> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Without the calendar permission both lists stay empty, and the sheet then shows only the
        // no-calendars message.
        if (this.context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // Try-with-resources closes the cursor even when reading fails, and the loop test
            // covers a query that returns null.
            try (Cursor cursor = this.context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    // Ids and names are added in step, so index i of each list belongs to the same
                    // calendar.
                    ids.add(cursor.getLong(0));
                    names.add(cursor.getString(1));
                }
            } catch (RuntimeException e) {
                // A failing query is logged rather than thrown, and the sheet still opens.
                ErrorLogger.log(e, null);
            }
        }
        // The filter is a comma-separated list of calendar ids; null means no filter was ever
        // saved.
        final String filter = this.prefs.getString(CalendarSettings.KEY_ID_FILTER, null);
        this.services.dialogManager.<Long>enqueue(false, builder -> {
            builder.setTitle(R.string.pref_calendars);
            if (ids.isEmpty()) {
                builder.addMessage(this.context.getText(R.string.pref_calendars_none), false);
            }
            for (int i = 0; i < ids.size(); i++) {
                // Wrapping both the filter and the id in commas matches whole ids only. With the
                // filter "3,12", the string ",3,12," contains ",12," but not ",2,". A null filter
                // checks every calendar.
                boolean checked = filter == null || ("," + filter + ",").contains("," + ids.get(i) + ",");
                BottomSheet.Builder.addCheckboxDefault(builder, ids.get(i), 0, names.get(i), 0, null, null, null, checked, 56, null);
            }
            if (!ids.isEmpty()) {
                // The saver gets the ids in row order, and no saver is set when there are no rows
                // to choose from.
                BottomSheet.Builder.selectionListenerDefault(builder, false, false, new CalendarFilterSaver(calendar, ids), 3, null);
            }
            return Unit.INSTANCE;
        });
    }
}

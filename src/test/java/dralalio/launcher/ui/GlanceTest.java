/*
 * Drives home's clock row through calendar events and weather under Robolectric with a paused main
 * looper, so each test calls idle or await before checking what changed. Each test writes
 * preferences under the shared key prefix, starts home, and reads the row's text through
 * clockText. The weather tests type into the location dialog's search field, confirm with the OK
 * button, and then poll the visible texts, which include field error messages, for the outcome.
 * The forecast helper writes a JSON file that a local WeatherServer serves, and its base URL is
 * stored so the launcher fetches from it.
 */
package dralalio.launcher.ui;

import static dralalio.launcher.HomeTests.await;
import static dralalio.launcher.HomeTests.idle;
import static dralalio.launcher.HomeTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.CalendarFilterSaver;
import app.core.CalendarSettings;
import app.core.DialogAction;
import app.core.ScrollbarHost;
import b.WeatherUnitsSheetBuilder;
import dralalio.launcher.R;
import dralalio.launcher.StartHost;
import dralalio.launcher.core.LauncherApplication;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import weather.WeatherServer;

/**
 * The calendar's events and the weather in home's clock row, with the calendar
 * provider and the Geocoder answering as the start's system does, and the weather server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = StartHost.SystemGeocoder.class)
public class GlanceTest {
    /**
     * Joined to each setting name below to form the preference keys the tests write and check.
     */
    private static final String KEY = "dralalio.launcher.key.";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * The application object that the card handler, dialog actions and weather settings below are
     * built from or read; it is resolved from the context.
     */
    private final ScrollbarHost app = LauncherApplication.get(context);

    @After
    public void stopKoin() {
        // Stops the global Koin context after each test so its objects do not carry over into the
        // next test.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** The coming events, soonest first, each with its time; one calendar chosen hides the other's. */
    @Test
    public void calendarEventsShowOnHomeAndFollowTheChosenCalendar() {
        // commit rather than apply, so the flag is written before home starts and reads it.
        prefs.edit().putBoolean(KEY + "CALENDAR_EVENTS_ENABLED", true).commit();
        // Granted before start so home can read the calendar from its first load.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Registers the calendar provider under the calendar authority and fills it. Entries are
        // split by semicolons and fields by colons, and the assertions below expect Standup, whose
        // third field is 60, ahead of Dentist, whose third field is 120.
        Robolectric.buildContentProvider(StartHost.SystemCalendar.class).create(CalendarContract.AUTHORITY).get()
                .addEvents("Home:Dentist:120:60;Work:Standup:60:30");
        HomeActivity home = start();
        // Events arrive asynchronously, so poll until the later one has shown up instead of
        // reading right after start.
        await(() -> clockText(home).contains("Dentist"));
        String[] lines = clockText(home).split("\n");
        // The pattern needs a digit (the event's time) somewhere before two spaces and the title;
        // the line itself serves as the failure message.
        assertTrue(lines[1], lines[1].matches(".*\\d.*  Standup"));
        assertTrue(lines[2], lines[2].endsWith("  Dentist"));

        // Work (2) chosen; a calendar no longer there (9) drops out of the filter
        new CalendarFilterSaver(new CalendarSettings(app), List.of(1L, 2L)).invoke(List.of(2L, 9L));
        // Dentist belongs to the calendar that is no longer chosen, so the row reloads without it.
        await(() -> !clockText(home).contains("Dentist"));
        assertEquals("2", prefs.getString(KEY + "CALENDAR_ID_FILTER", null));
        assertTrue(clockText(home).contains("Standup"));
    }

    /** Turning the events on asks for the calendar; a refusal leaves them off and explains. */
    @Test
    public void refusedCalendarPermissionLeavesEventsOffAndExplains() {
        HomeActivity home = start();
        // The card's own dialog, as a Pro user reaches it
        new app.core.ActionCard.CardActionHandler(app, null).calendarPrompt.show();
        idle();
        // The prompt's enable button starts the permission request, which Robolectric records
        // instead of showing a system dialog.
        tap(home, context.getString(R.string.button_enable));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);

        // With the rationale flag set, the refusal counts as one the user may still be asked
        // about, which is the case where the explaining dialog is expected.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
        // Delivers the refusal by hand, with the request code and permissions the activity asked
        // with.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The default is true, so this passes only when false was actually stored.
        assertFalse(prefs.getBoolean(KEY + "CALENDAR_EVENTS_ENABLED", true));
        // The latest dialog is cast to the platform AlertDialog so its message can be read.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_permission_required_calendar),
                shadowOf(dialog).getMessage().toString());
    }

    /** A place searched by name and confirmed; its day's temperature in °C, then in °F, until the place is cleared. */
    @Test
    public void searchedPlaceGivesTheDaysTemperatureInTheChosenUnits() throws Exception {
        // Places are semicolon-separated name:latitude:longitude entries, and the forecast below
        // uses Oslo's coordinates.
        StartHost.SystemGeocoder.setPlaces("Oslo:59.91:10.75;Bergen:60.39:5.32");
        WeatherServer server = new WeatherServer(forecast(59.91, 10.75, 21, 12));
        // server.start() returns the base URL, and storing it points the weather fetch at this
        // server.
        prefs.edit().putBoolean(KEY + "WEATHER_ENABLED", true).putString(KEY + "WEATHER_BASE_URL", server.start()).commit();
        // The finally block stops the server even when an assertion fails.
        try {
            HomeActivity home = start();
            // Opens the weather settings dialog, bound to home through a weak reference.
            new DialogAction(app.weatherSettings, new WeakReference<>(home)).invoke(null, null);
            idle();
            search(home, "Oslo");
            // Waits until the search result brings up the OK button.
            await(() -> texts(home).contains(context.getString(R.string.button_okay)));
            tap(home, context.getString(R.string.button_okay));
            await(() -> clockText(home).contains("°"));
            // 21 is the day temperature forecast writes for today; the place name and the value
            // are separated by two spaces.
            assertTrue(clockText(home), clockText(home).endsWith("Oslo  21°C"));

            // Queues the units sheet, and idle lets the dialog manager show it.
            app.dialogManager.enqueue(false, new WeatherUnitsSheetBuilder(true, app.weatherSettings));
            idle();
            // The sheet marks the units in use
            assertTrue(((CompoundButton) find(home.getWindow().getDecorView(), context.getString(R.string.weather_unit_metric))).isChecked());
            tap(home, context.getString(R.string.weather_unit_imperial));
            await(() -> clockText(home).contains("°F"));
            // 21°C converts to 21 × 9/5 + 32 = 69.8, which is shown rounded as 70°F.
            assertTrue(clockText(home), clockText(home).endsWith("Oslo  70°F"));

            app.weatherSettings.clearLocation();   // as /clearlocation does
            await(() -> !clockText(home).contains("°"));
            // Clearing removes the stored place name instead of only hiding the weather.
            assertFalse(prefs.contains(KEY + "WEATHER_LOCATION_NAME"));
        } finally {
            server.stop();
        }
    }

    /** A name no place has is told in the field; with no server answering, the no-network dialog. */
    @Test
    public void unknownPlaceAndUnreachableServerAreTold() {
        // Only Oslo is known, so "Nowhere" has no match.
        StartHost.SystemGeocoder.setPlaces("Oslo:59.91:10.75");
        // Unlike the test above, no WEATHER_BASE_URL is stored here, so nothing answers the fetch
        // made after confirming.
        prefs.edit().putBoolean(KEY + "WEATHER_ENABLED", true).commit();
        HomeActivity home = start();
        new DialogAction(app.weatherSettings, new WeakReference<>(home)).invoke(null, null);
        idle();
        search(home, "Nowhere");
        // texts also collects a field's error message, which is where the no-results text appears.
        await(() -> texts(home).contains(context.getString(R.string.dialog_weather_location_no_results)));
        search(home, "Oslo");
        await(() -> texts(home).contains(context.getString(R.string.button_okay)));
        tap(home, context.getString(R.string.button_okay));
        await(() -> texts(home).contains(context.getString(R.string.error_no_network)));
        // The confirmed place stays stored even though the fetch failed.
        assertEquals("Oslo", prefs.getString(KEY + "WEATHER_LOCATION_NAME", null));
    }

    /** A forecast file of one place: today, and tomorrow a few degrees colder. */
    private static File forecast(double lat, double lon, int day, int night) throws Exception {
        // Today's noon in the system time zone, as epoch seconds, so the first daily entry is
        // dated today wherever the test runs.
        long noon = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
        StringBuilder days = new StringBuilder();
        // Two entries, today (i = 0) and tomorrow (i = 1), 86,400 seconds apart.
        for (int i = 0; i < 2; i++) {
            long dt = noon + i * 86400L;
            // Sunrise is 12 hours before noon and sunset 12 hours less one second after, so each
            // entry covers its own day. The day temperature drops by 4 per day (21, then 17, in
            // the weather test), while min, max, night, eve and morn stay the same.
            days.append(i == 0 ? "" : ",").append("{\"dt\":").append(dt).append(",\"sunrise\":").append(dt - 43200)
                    .append(",\"sunset\":").append(dt + 43199).append(",\"temp\":{\"day\":").append(day - 4 * i)
                    .append(",\"min\":").append(night).append(",\"max\":").append(day).append(",\"night\":").append(night)
                    .append(",\"eve\":").append(day).append(",\"morn\":").append(night).append("}}");
        }
        // The temporary file is deleted when the JVM exits.
        File file = File.createTempFile("forecast", ".json");
        file.deleteOnExit();
        // The file holds a one-element array with the place's coordinates and its daily entries.
        Files.write(file.toPath(), ("[{\"lat\":" + lat + ",\"lon\":" + lon + ",\"daily\":[" + days + "]}]")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Types the place into the location search field and fires the keyboard's search action. idle
     * runs the queued work, but the results may still need an await.
     */
    private void search(HomeActivity home, String place) {
        EditText field = home.getWindow().getDecorView().findViewById(R.id.location_search_text);
        field.setText(place);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The text under the time in the clock row. */
    private static String clockText(HomeActivity home) {
        // getChildAt(0) is the first laid-out child, so this reads the clock row only while the
        // row sits at the top of the list.
        TextView content = home.recyclerView.getChildAt(0).findViewById(R.id.content_text_view);
        return content.getText().toString();
    }

    /**
     * When nothing shows the text, fails with every visible text listed, so the message tells what
     * was on screen instead.
     */
    private static void tap(HomeActivity home, String text) {
        View view = find(home.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing shows " + text + " in " + texts(home));
        view.performClick();
        idle();
    }

    /**
     * Depth-first search for the first visible TextView whose text equals the given one exactly. A
     * parent is checked before its children, and a view that is not visible hides its whole
     * subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(HomeActivity home) {
        List<String> out = new ArrayList<>();
        collect(home.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Skips hidden subtrees and empty texts. A TextView's error is added right after its text, so
     * a field's error message can be awaited like any shown text.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
            CharSequence error = ((TextView) view).getError();
            if (error != null) out.add(error.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

/*
 * Robolectric tests of usage and wellbeing. Launches are written to the launch table and
 * `collectUsageStats` turns them into the most-used list and a stored total. A sleep-segment
 * broadcast goes through the recognition receiver to the survey tracker. The usage-report and
 * icon-upload workers are run through WorkManager against a local `BackendServer` whose base URL
 * is put in preferences. Database work runs through `onDatabase` off the main thread, and the
 * file's own `await` alternates draining the paused main looper with short sleeps until a
 * condition holds.
 */
package dralalio.launcher.usage;

import static dralalio.launcher.HomeTests.announce;
import static dralalio.launcher.HomeTests.click;
import static dralalio.launcher.HomeTests.install;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.core.DeviceId;
import app.core.GeocoderUtilsKt;
import app.core.IconBitmapDrawable;
import dralalio.launcher.HomeTests;
import dralalio.launcher.R;
import dralalio.launcher.ui.HomeActivity;
import java.io.File;
import dralalio.launcher.icon.CustomIconUploadWorker;
import dralalio.launcher.savesystem.SurveyResult;
import org.json.JSONObject;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.ActivityTracker;
import app.core.BatchEvent;
import app.core.ItemBase;
import app.core.ScrollbarHost;
import app.core.UsageSurveyManager;
import backend.BackendServer;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.SleepSegmentEvent;
import dralalio.launcher.backend.model.common.TakeoutRequestReponse;
import dralalio.launcher.StartHost;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.savesystem.LaunchRecord;
import dralalio.launcher.usage.activity.ActivityRecognitionReceiver;
import dralalio.launcher.util.ServerConnectionException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * Usage and wellbeing: launches recorded and most used, the sleep survey, the
 * usage report, takeout's errors against the backend's stand-in, and the custom-icon upload.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = StartHost.SystemLauncherApps.class)
public class UsageTest {
    private static final String KEY = "dralalio.launcher.key.";
    /**
     * One day and one minute in milliseconds.
     */
    private static final long DAY = 86400000L, MINUTE = 60000L;

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ScrollbarHost app = LauncherApplication.get(context);
    /**
     * The usage and survey manager under test, taken from the application object.
     */
    private final UsageSurveyManager usage = app.usageSurveyManager;
    /**
     * A local backend created per test; `start()` returns the base URL that the program is pointed
     * at.
     */
    private final BackendServer backend = new BackendServer();

    @After
    public void stop() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * A launch is recorded; most used weighs a month of launches by their age and keeps the
     * apps over 3.5 % of the total, most used first.
     */
    @Test
    public void launchesMakeMostUsedByWeightOverThreshold() {
        ItemBase notes = app("Notes"), chess = app("Chess"), mail = app("Mail");
        long now = System.currentTimeMillis();
        assertTrue(ItemBase.launch(notes, app, new View(context), null, null, 12, null));
        // The launch is recorded asynchronously, so the check waits for exactly one record within
        // a day either side of now.
        await(() -> launches(now - DAY, now + DAY).size() == 1);
        insert(new LaunchRecord(notes.itemId, now - 20 * MINUTE));
        // a day into the window weighs 1/16, three of them; one at its start (0.057) stays under 3.5 %
        for (int i = 0; i < 3; i++) insert(new LaunchRecord(chess.itemId, now - 29 * DAY + i * 20 * MINUTE));
        // Mail's launch is one minute inside the thirty-day window's start; its weight,
        // 0.5^(31/7.5) ≈ 0.057 of a total ≈ 2.245, is ≈ 2.5 %, under the threshold.
        insert(new LaunchRecord(mail.itemId, now - 30 * DAY + MINUTE));
        usage.collectUsageStats();
        await(() -> app.itemRepository.mostUsed.items.size() == 2);
        // Notes (weight 2, two recent launches) comes before Chess (3/16 ≈ 8.4 % of the total).
        assertEquals(List.of("org.demo.notes", "org.demo.chess"), packages(app.itemRepository.mostUsed.items));
        // The stored total is the weighted sum times 128, cut to an int: (2 + 0.1875 + 0.057) ×
        // 128 ≈ 287, checked to within 1.
        assertEquals((int) ((2 + 3 / 16.0 + Math.pow(0.5, 31 / 7.5)) * 128), prefs.getInt(KEY + "HIGH_USAGE_COUNT_v2", 0), 1);
    }

    /** A sleep segment with the remote chance 1 shows the survey card. */
    @Test
    public void sleepSegmentShowsTheSleepSurvey() throws Exception {
        // A remote chance of "1" makes the survey show whenever a segment arrives.
        context.getSharedPreferences("remote_config", 0).edit().putString("show_sleep_survey_chance", "1").commit();
        prefs.edit().putBoolean(KEY + "SLEEP_SURVEY_ENABLED", true).commit();
        long now = System.currentTimeMillis();
        ArrayList<byte[]> segments = new ArrayList<>();
        // One sleep segment from eight hours ago until a minute ago, serialized as the location
        // service delivers it in the broadcast extra.
        segments.add(SafeParcelableSerializer.serializeToBytes(new SleepSegmentEvent(now - 8 * 60 * MINUTE, now - MINUTE, 0, 0, 0)));
        new ActivityRecognitionReceiver().onReceive(context,
                new Intent().putExtra("com.google.android.location.internal.EXTRA_SLEEP_SEGMENT_RESULT", segments));
        ActivityTracker tracker = KoinJavaComponent.get(ActivityTracker.class);
        await(() -> tracker.isActive(BatchEvent.WELLBEING_SLEEP_SURVEY));
        // The sleep time stored for the survey is the segment's end.
        assertEquals(now - MINUTE, prefs.getLong(KEY + "SURVEY_SLEEP_TIME", 0));
    }

    /** Takeout's errors: before any report a 404 (nothing processed), with no backend a connection error. */
    @Test
    public void takeoutErrorsAreNothingProcessedOrNoConnection() throws Exception {
        // The program is pointed at the running backend before any report has been uploaded.
        prefs.edit().putString(KEY + "BACKEND_BASE_URL", backend.start()).commit();
        ServerConnectionException failure = takeoutFails();
        // Before any report exists the backend answers 404, which is a server answer and not a
        // connection error.
        assertEquals(404, failure.getStatusCode());
        assertFalse(failure.isConnectionError());
        backend.stop();
        // With the backend stopped, the same request fails as a connection error.
        assertTrue(takeoutFails().isConnectionError());
    }

    /**
     * With research on, the report goes under the takeout id with the launch and the
     * settings bit; what it reported is cleared, the next report starts after it, and takeout gives the link.
     */
    @Test
    public void uploadSendsLaunchesMovesOnAndTakeoutLinks() throws Exception {
        context.getApplicationInfo().processName = context.getPackageName(); // as the system names it
        // Remote config allows the upload, and the preference turns advanced usage analytics on.
        context.getSharedPreferences("remote_config", 0).edit().putString("allow_usage_report_upload", "true").commit();
        prefs.edit().putString(KEY + "BACKEND_BASE_URL", backend.start())
                .putBoolean(KEY + "ADVANCED_USAGE_ANALYTICS_ENABLED", true).commit();
        ItemBase notes = app("Notes");
        long now = System.currentTimeMillis();
        insert(new LaunchRecord(notes.itemId, now - MINUTE));
        onDatabase(() -> { app.database.surveys().insert(new SurveyResult("sleep", "q", 3, now - MINUTE, 1)); return null; });
        // Setting the next report time a week back makes a report due at once.
        usage.setNextUsageReportTime(now - 7 * DAY);
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(UsageReportUploadWorker.class).build());
        // Reports are filed under the device's UUID from the preferences, so the check reads them
        // by that id.
        String id = new DeviceId(prefs).getUuid().toString();
        await(() -> backend.reports(id).size() == 1);
        JSONObject report = backend.reports(id).get(0);
        assertEquals(1, report.getJSONArray("launches").length());
        // Bit 0 of `allowedBy` is set because advanced usage analytics was enabled.
        assertEquals(1, report.getInt("allowedBy") & 1);
        // After uploading, the next report time moves past now, so the next report starts after
        // this one.
        await(() -> prefs.getLong(KEY + "NEXT_USAGE_REPORT_TIME", 0) > now);
        assertEquals(1, report.getJSONArray("surveyResults").length());
        // The reported survey results are cleared from the database.
        assertTrue(onDatabase(() -> app.database.surveys().list(0, Long.MAX_VALUE)).isEmpty());
        assertNotNull(takeout().takeoutUrl);
        backend.stop();
    }

    /**
     * "Edit icon or name" in an app's sheet offers the installed pack's icon for it. The one
     * tapped shows on home, and with analytics on it is sent once, with its pack's build; a reset
     * takes it away again.
     */
    @Test
    public void iconChosenInTheSheetShowsIsSentOnceAndResets() throws Exception {
        context.getApplicationInfo().processName = context.getPackageName(); // as the system names it
        prefs.edit().putString(KEY + "BACKEND_BASE_URL", backend.start()).putBoolean(KEY + "ANALYTICS", true).commit();
        ActivityInfo pack = install("org.demo.pack", "Blue Icons");
        // The intent filter marks the package as an icon pack, so the sheet offers its icons.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(pack.getComponentName(), new IntentFilter("org.adw.launcher.THEMES"));
        announce(install("org.demo.notes", "Notes"));
        HomeActivity home = HomeTests.start();
        editIcon(home, "Blue Icons");
        // Choosing the pack's icon replaces the row's drawable with an `IconBitmapDrawable`.
        await(() -> icon(home) instanceof IconBitmapDrawable);
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(CustomIconUploadWorker.class).build());
        await(() -> backend.icons().size() == 1);
        // The backend receives the icon's resource name and a hash of the pack's installed file,
        // the pack's build.
        assertEquals("notes_blue", backend.icons().get(0).getString("iconResourceName"));
        assertEquals(GeocoderUtilsKt.hashFiles(List.of(new File(pack.applicationInfo.sourceDir))),
                backend.icons().get(0).getString("iconPackHash"));
        // After the upload the worker leaves nothing for `loadIcons` to return.
        await(() -> onDatabase(() -> app.database.customIconDao().loadIcons()).isEmpty());
        editIcon(home, "Reset icon and name");
        // Reset removes the chosen icon from the database, and the row goes back to its usual
        // drawable.
        await(() -> onDatabase(() -> app.database.customIconDao().loadChosenIcons()).isEmpty());
        assertFalse(icon(home) instanceof IconBitmapDrawable);
        backend.stop();
    }

    // Notes' row on home: under Robolectric LauncherApps labels an app by its package
    private static View notes(HomeActivity home) {
        return HomeTests.row(home, "org.demo.notes");
    }

    private static void editIcon(HomeActivity home, String choice) {
        // Opens the Notes sheet and follows More, then "Edit icon or name", then the given choice.
        notes(home).performLongClick();
        HomeTests.idle();
        click(home, "More");
        click(home, "Edit icon or name");
        click(home, choice);
    }

    private static Drawable icon(HomeActivity home) {
        return ((ImageView) notes(home).findViewById(R.id.icon_image_view)).getDrawable();
    }

    private ServerConnectionException takeoutFails() throws Exception {
        try {
            // Returns the failure as the value; an answered takeout fails the test instead.
            takeout();
        } catch (ServerConnectionException e) {
            return e;
        }
        throw new AssertionError("takeout answered");
    }

    private TakeoutRequestReponse takeout() throws Exception {
        // Runs the suspending takeout request to completion on the calling thread.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> usage.requestTakeout(cont));
    }

    /** An app installed as the package manager and LauncherApps tell it; gives its item once the program keeps it. */
    private ItemBase app(String label) {
        String pkg = "org.demo." + label.toLowerCase();
        // Installs and announces `org.demo.<label>`, then waits until the program keeps an item
        // for it.
        announce(install(pkg, label));
        await(() -> find(pkg) != null);
        return find(pkg);
    }

    private static List<String> packages(List<? extends ItemBase> items) {
        List<String> out = new ArrayList<>();
        for (ItemBase item : items) out.add(item.batchKey.packageName);
        return out;
    }

    private ItemBase find(String pkg) {
        // Entries may be null, so those are skipped while searching by package.
        for (ItemBase item : app.widgetRepository.getEntries()) if (item != null && item.batchKey.packageName.equals(pkg)) return item;
        return null;
    }

    private List<LaunchRecord> launches(long start, long end) {
        // Launch records with times between start and end, read off the main thread.
        return onDatabase(() -> app.database.launchDao().query(start, end));
    }

    private void insert(LaunchRecord record) {
        onDatabase(() -> { app.database.launchDao().insert(record); return null; });
    }

    private static <T> T onDatabase(Callable<T> work) {
        try {
            // Runs the database work on another thread and waits for its result; any failure
            // becomes an assertion error.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void await(Check condition) {
        // Up to 250 rounds of draining the main looper, checking, and sleeping 20 ms, so roughly
        // five seconds before failing.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.ok()) return;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("nothing came");
    }

    /**
     * Lets a condition throw checked exceptions, such as the JSON reads in the backend checks.
     */
    private interface Check {
        boolean ok() throws Exception;
    }
}

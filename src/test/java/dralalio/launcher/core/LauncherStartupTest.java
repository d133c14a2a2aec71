/*
 * Runs the launcher's start under Robolectric. Before each test the manifest's Application runs
 * startup, which starts Koin and writes its state into the default shared preferences. The tests
 * read those preferences, run LauncherStartup again after stopping Koin, call migrateSettings with
 * chosen old versions, and build HomeActivity. With the looper paused, work posted to the main
 * thread runs only when a test idles it. The After method stops Koin so that the next test's
 * Application can start it again.
 */
package dralalio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.LauncherStartup;
import app.core.ScrollbarHost;
import dralalio.launcher.ui.HomeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The start as Android runs it: the Application from the manifest, then home. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LauncherStartupTest {
    /**
     * Prefix for every preference key startup reads and writes; the tests append the key name to
     * it.
     */
    private static final String KEY = "dralalio.launcher.key.";

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The same store that startup writes to, so the tests see its state directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Koin may be started once per process; each test's Application starts it again. */
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void firstStartEndsInBootStateOneAndHomeShowsItsList() {
        assertTrue(context instanceof LauncherApplication);
        // After the Application's first start the boot state is 1, and 475 is stored under
        // VERSION_NAME.
        assertEquals(1, prefs.getInt(KEY + "BOOT_STATE", 0));
        assertEquals(475, prefs.getInt(KEY + "VERSION_NAME", 0));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // In paused mode the work HomeActivity posts runs only here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertTrue(home.isAttached());
        assertSame(home.getAdapter(), home.getRecyclerView().getAdapter());
    }

    @Test
    public void secondStartTakesTheNormalPath() {
        // Read before the second start, so the later check can show that the value was kept.
        long firstStart = prefs.getLong(KEY + "FIRST_START_TIME", 0);
        // The Application already started Koin for this test, so it is stopped before startup runs
        // again.
        GlobalContext.INSTANCE.stopKoin();
        ScrollbarHost core = new LauncherStartup(context).runStartup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LauncherStartup.Companion.isFirstBoot(prefs));
        assertEquals(firstStart, prefs.getLong(KEY + "FIRST_START_TIME", 0));
        // runStartup returns a new object, not the one the Application holds.
        assertTrue(core != LauncherApplication.get(context));
    }

    @Test
    public void isFirstBootReadsTheBootState() {
        // commit writes synchronously, so isFirstBoot reads the new value straight away.
        prefs.edit().putInt(KEY + "BOOT_STATE", 0).commit();
        assertTrue(LauncherStartup.Companion.isFirstBoot(prefs));
        prefs.edit().putInt(KEY + "BOOT_STATE", 1).commit();
        assertFalse(LauncherStartup.Companion.isFirstBoot(prefs));
        prefs.edit().putInt(KEY + "BOOT_STATE", 2).commit();
        // Only 0 and 1 are accepted; any other stored boot state, such as 2, throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> LauncherStartup.Companion.isFirstBoot(prefs));
    }

    @Test
    public void migrationRunsEveryStepAboveTheStoredVersion() {
        GlobalContext.INSTANCE.stopKoin();
        LauncherStartup startup = new LauncherStartup(context);
        ScrollbarHost app = startup.runStartup();
        // Seeds each value the migration steps touch, so the test can see which steps ran.
        prefs.edit().putBoolean(KEY + "HIGH_USAGE_COUNT", true)
                .putBoolean(KEY + "LIMIT_MOST_USED_APPS", true)
                .putBoolean(KEY + "SHOW_MOST_USED_APPS", true)
                .putInt(KEY + "CHANGELOG_VERSION_CODE", 100).commit();
        startup.migrateSettings(app, 200, 475);
        shadowOf(Looper.getMainLooper()).idle();
        // 200 is above the 119 and 157 bounds, below 290.
        assertTrue(prefs.getBoolean(KEY + "HIGH_USAGE_COUNT", false));
        assertEquals(100, prefs.getInt(KEY + "CHANGELOG_VERSION_CODE", 0));
        // Going from 200 to 475 turns SHOW_MOST_USED_APPS off and removes LIMIT_MOST_USED_APPS,
        // while HIGH_USAGE_COUNT and the changelog code stay as they were.
        assertFalse(prefs.getBoolean(KEY + "SHOW_MOST_USED_APPS", true));
        assertFalse(prefs.contains(KEY + "LIMIT_MOST_USED_APPS"));

        // Resets the changelog code so the next run's change to it can be seen.
        prefs.edit().putInt(KEY + "CHANGELOG_VERSION_CODE", 100).commit();
        startup.migrateSettings(app, 119, 475);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting from 119 also runs the steps that 200 skipped; they remove HIGH_USAGE_COUNT and
        // set the changelog code to 156.
        assertFalse(prefs.contains(KEY + "HIGH_USAGE_COUNT"));
        assertEquals(156, prefs.getInt(KEY + "CHANGELOG_VERSION_CODE", 0));
    }

    @Test
    public void forcedLanguageAppliesBeforeHomeBuildsItsViews() {
        // Written before the activity is built, so home applies the forced language to its
        // resources from the start.
        prefs.edit().putString(KEY + "FORCED_LOCALE", "de").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("de", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

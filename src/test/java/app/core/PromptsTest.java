/*
 * Drives the home screen under Robolectric with a paused main looper and checks what its prompt
 * rows do. Each test either starts HomeActivity and taps rows found by their text, or calls the
 * prompt classes directly against values written into the default shared preferences. The tests
 * share the application from LauncherApplication and that preferences file, which the program
 * reads under keys with the KEY prefix. Koin is stopped after each test, rows are found with
 * PurchaseVerifierTest.find, and the looper runs through HomeTests.idle.
 */
package app.core;

import static app.core.PurchaseVerifierTest.find;
import static dralalio.launcher.HomeTests.idle;
import static dralalio.launcher.HomeTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The home's onboarding cards, its update, home-app and changelog prompts and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PromptsTest {
    /**
     * Prefix the program puts before its preference keys; the tests write and read the changelog
     * and first-start values under it.
     */
    private static final String KEY = "dralalio.launcher.key.";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Koin's global context is left running by the application; stopping it after each test lets
     * the next test's application start it again instead of finding one already started.
     */
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Each card's button does what it says; a card set done stays done for the next start's manager. */
    @Test
    public void onboardingCardsLeadWhereTheySayAndStayDismissed() {
        HomeActivity home = start();
        ScrollbarHost app = LauncherApplication.get(context);
        tap(home, context.getString(R.string.onboarding_bundle));
        tap(home, context.getString(R.string.left_alphabet_onboarding_message));
        // The left-alphabet card's button leaves its explanation dialog as the dialog manager's
        // current dialog; the notification card does the same with the notification-access dialog.
        assertEquals(context.getString(R.string.left_alphabet_dialog_title), title(app));
        tap(home, context.getString(R.string.notification_onboarding_title));
        assertEquals(context.getString(R.string.notification_access_title), title(app));
        tap(home, context.getString(R.string.hide_apps_optimize_app_list));
        // The hide-apps card starts an activity instead of showing a dialog; its intent carries
        // AppRegistry.TYPE_HIDDEN as the navigator's target, and -1 would mean the extra is
        // absent.
        Intent hideApps = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(AppRegistry.TYPE_HIDDEN, hideApps.getLongExtra(Navigator.EXTRA_TARGET, -1));

        // A fresh OnboardingManager reads only what was stored, so it shows which dismissals
        // outlive this home: left-alphabet and bundle are no longer active, while hide-apps still
        // is after its button was used.
        OnboardingManager nextStart = new OnboardingManager(app, app.billingInfo);
        assertFalse(nextStart.isActive(BatchEvent.LEFT_ALPHABET_ONBOARDING));
        assertFalse(nextStart.isActive(BatchEvent.ONBOARDING_BUNDLE));
        assertTrue(nextStart.isActive(BatchEvent.HIDE_APPS_ONBOARDING));
    }

    /** With an older changelog seen, the next version's card shows, then the one after, then none. */
    @Test
    public void changelogCardsShowOnceEachFromTheVersionSeen() {
        // 455 lies between the 450 and 460 changelogs, so 450 counts as seen while 460 and 470 are
        // still due.
        prefs.edit().putInt(KEY + "CHANGELOG_VERSION_CODE", 455).commit();
        // Called before HomeActivity starts, so the home list is first filled after the checker
        // has looked at the stored 455.
        LauncherApplication.get(context).updateChecker.showChangelogIfNeeded();   // as at the start
        HomeActivity home = start();
        assertNull(find(home.recyclerView, context.getString(R.string.changelog_450)));
        // Tapping 460's card brings 470's into the list; after 470's tap no changelog row is left
        // and the stored code has moved on to 475.
        tap(home, context.getString(R.string.changelog_460));
        tap(home, context.getString(R.string.changelog_470));
        assertNull(find(home.recyclerView, context.getString(R.string.changelog_470)));
        assertEquals(475, prefs.getInt(KEY + "CHANGELOG_VERSION_CODE", 0));
    }

    /**
     * Traces the stored code through each condition: with nothing stored the 450 condition is
     * false; at 450 the 450 condition is false and 460's true; at 469, 460's is false and 470's
     * true.
     */
    @Test
    public void changelogConditionsHoldOnlyBeforeTheirVersion() {
        ScrollbarHost app = LauncherApplication.get(context);
        assertFalse(Changelog450Condition.INSTANCE.invoke(app));
        prefs.edit().putInt(KEY + "CHANGELOG_VERSION_CODE", 450).commit();
        assertFalse(Changelog450Condition.INSTANCE.invoke(app));
        assertTrue(Changelog460Condition.INSTANCE.invoke(app));
        prefs.edit().putInt(KEY + "CHANGELOG_VERSION_CODE", 469).commit();
        assertFalse(Changelog460Condition.INSTANCE.invoke(app));
        assertTrue(Changelog470Condition.INSTANCE.invoke(app));
    }

    /** With another home app as the default, the card asks for the home role. */
    @Test
    public void setDefaultHomeCardAsksForTheHomeRole() throws Exception {
        // Another app's activity answering MAIN with HOME and DEFAULT is made the preferred home,
        // so this launcher is not the default; ROLE_HOME is then made available in RoleManager's
        // shadow for the card to request.
        ComponentName other = new ComponentName("org.other.home", "org.other.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(other);
        shadowOf(pm).addIntentFilterForActivity(other, filter);
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        shadowOf(context.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_HOME);
        HomeActivity home = start();
        tap(home, context.getString(R.string.select_home_first_time));
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(home.getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * A day is 86_400_000 ms: with nothing stored the rating is not due, a first start 13 days
     * back (1,123,200,000 ms) is not yet due and 15 days back is; once KEY_SHOWN is true it is not
     * due again, even past two weeks.
     */
    @Test
    public void ratingIsDueTwoWeeksAfterTheFirstStartUntilShown() {
        RatingPrompt rating = new RatingPrompt(LauncherApplication.get(context));
        assertFalse(rating.isDue());
        prefs.edit().putLong(KEY + "FIRST_START_TIME", System.currentTimeMillis() - 13 * 86_400_000L).commit();
        assertFalse(rating.isDue());
        prefs.edit().putLong(KEY + "FIRST_START_TIME", System.currentTimeMillis() - 15 * 86_400_000L).commit();
        assertTrue(rating.isDue());
        prefs.edit().putBoolean(RatingPrompt.KEY_SHOWN, true).commit();
        assertFalse(rating.isDue());
    }

    /**
     * The current dialog's title, or an empty string when there is none or it is no
     * ConfirmableAction, so assertEquals fails showing both texts instead of a cast error.
     */
    private static String title(ScrollbarHost app) {
        DialogModel dialog = app.dialogManager.currentDialog();
        return dialog instanceof ConfirmableAction ? ((ConfirmableAction) dialog).title.toString() : "";
    }

    /** A tap on the home row that shows the text. */
    private static void tap(HomeActivity home, String text) {
        // The assertion's message is the text, so a failure names the row that was not found.
        View row = find(home.recyclerView, text);
        assertNotNull(text, row);
        while (row.getParent() != home.recyclerView) row = (View) row.getParent();
        row.performClick();
        idle();
        idle();
    }
}

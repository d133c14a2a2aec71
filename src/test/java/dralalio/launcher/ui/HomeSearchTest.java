/*
 * Robolectric tests of home search. Apps are installed through `install`, which waits until the
 * package sync has written them to the item store, and searches are typed into the search bar's
 * edit text. `type` waits for the search adapter's tile list to be replaced and then returns the
 * row texts, so each query is checked only after its results land. Preferences are written before
 * `start()` to switch on search and to skip or trigger its permission dialog. The ranking test
 * calls `SearchContext.buildMatch` directly on hand-built entries, and launch history is written
 * to the database off the main thread.
 */
package dralalio.launcher.ui;

import dralalio.launcher.HomeTests;
import static dralalio.launcher.HomeTests.announce;
import static dralalio.launcher.HomeTests.await;
import static dralalio.launcher.HomeTests.idle;
import static dralalio.launcher.HomeTests.start;
import static dralalio.launcher.HomeTests.swipeDown;
import static dralalio.launcher.HomeTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.AppEntry;
import app.core.AppRegistry;
import app.core.ItemBase;
import app.core.ItemInfoId;
import app.core.LauncherActionItem;
import app.core.ScrollbarHost;
import app.core.SearchContext;
import app.core.SearchScreenState;
import app.core.SearchServicesKt;
import dralalio.launcher.StartHost;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.savesystem.LaunchRecord;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Home search: apps found by name in the program's own store, and the typed
 * commands. As for the start: native graphics, so that LauncherActivityInfo measures the labels the
 * package sync stores, and LauncherApps starts and answers as the system does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartHost.SystemLauncherApps.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeSearchTest {
    /**
     * Prefix shared by the program's preference keys, e.g. `HOME_SEARCH`, `ANALYTICS` and
     * `LIST_FAVORITES`.
     */
    private static final String KEY = "dralalio.launcher.key.";
    private static final String NOTES = "org.demo.notes", MAIL = "com.example.mail", MAPS = "com.example.maps";

    private final Application context = ApplicationProvider.getApplicationContext();
    /**
     * The default shared preferences, written before `start()` so the activity starts with search
     * settings already in place.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ScrollbarHost app = LauncherApplication.get(context);

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /** The first search asks its permission, the next does not; a name lists the app, Enter opens it, a stranger finds none. */
    @Test
    public void typingANameListsTheStoredAppAndEnterOpensIt() {
        install(NOTES, "Notes");
        install(MAIL, "Mail");
        // Turns home search on, but leaves its permission unseen so the first swipe asks for it.
        prefs.edit().putBoolean(KEY + "HOME_SEARCH", true).commit();
        HomeActivity home = start();
        swipeDown(home);
        TextView agree = home.findViewById(dralalio.launcher.R.id.button_positive);
        assertEquals(context.getString(dralalio.launcher.R.string.search_permission_agree), agree.getText().toString());
        // Agreeing switches analytics on, records the permission as seen and closes the dialog.
        agree.performClick();
        idle();
        assertTrue(prefs.getBoolean(KEY + "ANALYTICS", false));
        assertTrue(prefs.getBoolean(KEY + "SESAME_PERMISSION_SEEN", false));
        assertNull(app.dialogManager.currentDialog());

        List<String> rows = type(home, "no");
        // "no" matches Notes only; the list shows the "Apps" header, the Notes row, the hint that
        // Enter opens it and the row for searching more apps.
        assertEquals(List.of("Apps", "Notes", "Enter opens it", "Search for more apps"), rows);
        // The search action on the edit text opens the top result, here Notes.
        home.searchBarScrollListener.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(NOTES, opened.getComponent().getPackageName());

        // A query that matches nothing still leaves the header and the "more apps" row.
        assertEquals(List.of("Apps", "Search for more apps"), type(home, "zzz"));
        home.onBackPressed();
        swipeDown(home);
        // The second swipe brings no dialog, because the permission is now marked seen.
        assertNull(app.dialogManager.currentDialog());
    }

    /** With nothing typed: the apps launched in the last three days that home does not show, latest first. */
    @Test
    public void anEmptySearchListsTheAppsLaunchedLately() {
        install(NOTES, "Notes");
        install(MAIL, "Mail");
        install(MAPS, "Maps");
        // One hour in milliseconds, for launch times relative to now.
        long now = System.currentTimeMillis(), hour = 3_600_000L;
        launched(NOTES, now - hour);
        launched(MAPS, now - 2 * hour);
        launched(MAIL, now - 3 * hour);
        // Maps' second launch, 100 hours ago, lies outside the three-day window and must not
        // change the list.
        launched(MAPS, now - 100 * hour);
        // Notes is made a favourite, stored as its id followed by "|0", so home already shows it.
        prefs.edit().putBoolean(KEY + "HOME_SEARCH", true).putBoolean(KEY + "SESAME_PERMISSION_SEEN", true)
                .putStringSet(KEY + "LIST_FAVORITES", Set.of(id(NOTES) + "|0")).commit();
        HomeActivity home = start();
        // The adapter replaces its tile list when results arrive, so keeping the old reference
        // lets the wait detect the change.
        Object before = home.searchAdapter.tiles;
        swipeDown(home);
        await(() -> home.searchAdapter.tiles != before);
        // Notes is left out as shown on home; Maps, launched two hours ago, comes before Mail,
        // launched three hours ago.
        assertEquals(List.of("Recent", "Maps", "Mail"), texts(home.getSearchList().getRecyclerView()));
    }

    /** A known command runs and closes search; an unknown one stays a query, and Enter opens its first result. */
    @Test
    public void commandsReachTheirTargetsAndUnknownOnesStaySearched() {
        prefs.edit().putBoolean(KEY + "HOME_SEARCH", true).putBoolean(KEY + "SESAME_PERMISSION_SEEN", true).commit();
        HomeActivity home = start();
        swipeDown(home);
        // The gesture handler starts without root lock, so the command's effect can be seen.
        assertFalse(app.getGestureHandler().getUseRootForLock());
        type(home, "/mydeviceisrooted");
        home.searchBarScrollListener.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The known command switched root lock on, showed its toast and closed the search screen.
        assertTrue(app.getGestureHandler().getUseRootForLock());
        assertEquals("\ud83d\udca1", ShadowToast.getTextOfLatestToast());
        assertFalse(SearchServicesKt.getWidgetState(app).getCurrent() instanceof SearchScreenState);

        swipeDown(home);
        type(home, "/nosuchcommand");
        home.searchBarScrollListener.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An unknown command keeps the search screen open, and Enter starts a market search with
        // the query URL-encoded, the slash as `%2F`.
        assertTrue(SearchServicesKt.getWidgetState(app).getCurrent() instanceof SearchScreenState);
        assertEquals("market://search?q=%2Fnosuchcommand", shadowOf(context).getNextStartedActivity().getDataString());
    }

    /** The built-in search action, as a gesture's slot launches it, opens search. */
    @Test
    public void theSearchActionOpensSearch() {
        prefs.edit().putBoolean(KEY + "HOME_SEARCH", true).putBoolean(KEY + "SESAME_PERMISSION_SEEN", true).commit();
        HomeActivity home = start();
        // Launches the built-in action item as a gesture slot would, with no extra arguments
        // besides the view.
        ItemBase.launch(new LauncherActionItem(app, 1), app, home.recyclerView, null, null, 12, null);
        idle();
        assertTrue(SearchServicesKt.getWidgetState(app).getCurrent() instanceof SearchScreenState);
    }

    /** A label's start comes before a word's start, before any other place; one letter matches word starts only. */
    @Test
    public void matchesRankByWhereTheQueryStands() {
        SearchContext search = new SearchContext(app, "no");
        AppEntry notes = entry("Nötes"), mine = entry("My notes"), keynote = entry("Keynote");
        List<SearchContext.SearchMatch> matches = new ArrayList<>();
        for (AppEntry entry : List.of(keynote, mine, notes)) matches.add(SearchContext.buildMatch(search, entry, "no", false));
        Collections.sort(matches);
        // Sorted, the label start ("Nötes", matched despite the diaeresis) ranks first, the word
        // start in "My notes" second, and the inner match in "Keynote" last.
        assertEquals(List.of(notes.getItem(), mine.getItem(), keynote.getItem()),
                List.of(matches.get(0).item, matches.get(1).item, matches.get(2).item));

        // With the final flag set and one letter, only word starts count: Keynote's inner "n"
        // gives no match, and "My notes" ranks 1.
        assertNull(SearchContext.buildMatch(search, keynote, "n", true));
        assertEquals(1, SearchContext.buildMatch(search, mine, "n", true).getRank());
        assertNull(SearchContext.buildMatch(search, notes, "x", false));
        // An entry built without a label or item yields no match, even though the query is in its
        // package name.
        assertNull(SearchContext.buildMatch(search, new AppEntry(NOTES, 0, NOTES + ".Main"), "no", false));
    }

    private int id(String packageName) {
        // An app's id is derived from its component (package and `<package>.Main`) and the current
        // user's serial number.
        return AppRegistry.appId(new ComponentName(packageName, packageName + ".Main"),
                app.userProfiles.getSerialNumberForUser(Process.myUserHandle()));
    }

    /** A launch of the app at the time, as the usage records keep it. */
    private void launched(String packageName, long time) {
        // Looks up the stored item for the app and inserts a launch record with the given time.
        onDatabase(() -> app.database.launchDao().insert(new LaunchRecord(app.widgetRepository.storedApp(id(packageName)).itemId, time)));
    }

    private static void onDatabase(Runnable work) {
        try {
            // Runs the work on a separate thread and blocks until it ends; any failure becomes an
            // assertion error.
            Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private AppEntry entry(String label) {
        AppEntry entry = new AppEntry(NOTES, 0, label);
        entry.setLabel(label);
        // Each label gets its own item id from its hash code, so the three entries stay distinct
        // after sorting.
        entry.setItem(new app.core.ActivityEntry(new app.core.BatchKey(label, Process.myUserHandle()), new app.core.ItemInfoId(label.hashCode(), 0)));
        return entry;
    }

    /** Types the query into the search bar and gives the rows the results list shows once they come. */
    private List<String> type(HomeActivity home, String query) {
        Object before = home.searchAdapter.tiles;
        home.searchBarScrollListener.getSearchEditText().setText(query);
        // Waits for the list to be replaced, since results come asynchronously after the text
        // changes.
        await(() -> home.searchAdapter.tiles != before);
        return texts(home.getSearchList().getRecyclerView());
    }

    /** An app installed as the package manager and LauncherApps tell it; the package sync stores it. */
    private void install(String packageName, String label) {
        announce(HomeTests.install(packageName, label));
        // Waits until the package sync has written the app into the item store, which search
        // reads.
        await(() -> app.databaseHelper.itemStore.apps.stream().anyMatch(record -> record.packageName.equals(packageName)));
    }
}

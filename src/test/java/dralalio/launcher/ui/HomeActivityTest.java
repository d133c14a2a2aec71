/*
 * Starts the home activity under Robolectric with a paused looper and checks its rows, buttons and
 * scrollbar against installed apps, stored preferences and a media session built in the test. Apps
 * are installed and home is started through the shared HomeTests helpers, and preference or
 * repository changes take effect only after idle or await runs the queued work. Rows are found by
 * their text or read from the adapter's tiles, and touches are dispatched straight to the views.
 * The media tests set the static active session and clear it at the end so later tests do not see
 * it.
 */
package dralalio.launcher.ui;

import static dralalio.launcher.HomeTests.await;
import static dralalio.launcher.HomeTests.swipeDown;
import static dralalio.launcher.HomeTests.idle;
import static dralalio.launcher.HomeTests.install;
import static dralalio.launcher.HomeTests.row;
import static dralalio.launcher.HomeTests.start;
import static dralalio.launcher.HomeTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.AppRegistry;
import app.core.AtAGlanceCard;
import app.core.ClockWidgetItem;
import app.core.ComponentItem;
import app.core.DetailsItem;
import app.core.EpoxyModel;
import app.core.HomeSection;
import app.core.HomeTileAdapter;
import app.core.HomeTarget;
import app.core.LauncherNotification;
import app.core.MediaSessionTracker;
import app.core.RankingInfo;
import app.core.ScrollbarHost;
import app.core.SectionModel;
import app.core.SectionScrollbarController;
import core.AlphabeticSection;
import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.lock_screen.LockScreenService;
import dralalio.launcher.notification.NotificationListener;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/** The home screen as HOME opens it, on apps, settings and a media session the tests make. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeActivityTest {
    private static final String KEY = "dralalio.launcher.key.";
    /**
     * Package names of the test apps; their activities are addressed below as the package name
     * plus ".Main".
     */
    private static final String MAIL = "com.example.mail", MAPS = "com.example.maps";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ScrollbarHost app = LauncherApplication.get(context);

    @After
    public void stopKoin() {
        // Stops the global Koin context so no objects from this test reach the next one.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** Clock, date, the first start's favourites with labels, and the most-used tutorial. */
    @Test
    public void homeShowsClockDateAndTheInstalledAppsAsFavourites() {
        install(MAIL, "Mail");
        install(MAPS, "Maps");
        HomeActivity home = start();
        List<String> shown = texts(home.recyclerView);
        // Text 0 is the clock, which must start with hours and minutes such as 9:41 or 14:05.
        assertTrue(shown.get(0).matches("\\d{1,2}:\\d\\d.*"));
        // Text 1 is today's date in the device's long date format.
        assertEquals(DateFormat.getLongDateFormat(context).format(new Date()), shown.get(1));
        // On the first start both installed apps become favourites and come last with their labels
        // shown, Mail before Maps.
        assertEquals(List.of("Mail", "Maps"), shown.subList(shown.size() - 2, shown.size()));

        // With the clock hidden and swapped with the widget, the date becomes the first text and
        // the clock item moves to the secondary clock section.
        prefs.edit().putBoolean(KEY + "SHOW_CLOCK", false).putBoolean(KEY + "SWAP_CLOCK_WITH_WIDGET", true).commit();
        idle();
        assertEquals(DateFormat.getLongDateFormat(context).format(new Date()), texts(home.recyclerView).get(0));
        assertEquals(HomeSection.CLOCK_SECONDARY, home.glanceCard.clockItem.getSection());

        // com.example.music is not installed, yet a single most-used entry is enough to bring up
        // the tutorial row.
        app.itemRepository.mostUsed.setItems(List.of(new app.core.ActivityEntry(
                new app.core.BatchKey("com.example.music", Process.myUserHandle()), new app.core.ItemInfoId(77, 0))));
        idle();
        View tutorial = row(home, context.getString(R.string.tutorial_recently_used));
        tutorial.performClick();   // the tutorial's action dismisses it for good
        idle();
        assertFalse(texts(home.recyclerView).contains(context.getString(R.string.tutorial_recently_used)));
        // The default is true, so this passes only if false was stored.
        assertFalse(prefs.getBoolean(KEY + "SHOW_MOST_USED_TUTORIAL", true));
    }

    /** Favourites and music apps come back from their stored ids, in their sections' order; hidden labels and tutorial stay hidden. */
    @Test
    public void storedFavouritesAndTheSettingsDecideWhatShows() {
        install(MAIL, "Mail");
        install(MAPS, "Maps");
        // Stored ids are built from the component and the user's serial number, then suffixed with
        // "|0", the form in which the lists are written here.
        long user = app.userProfiles.getSerialNumberForUser(Process.myUserHandle());
        String maps = AppRegistry.appId(new ComponentName(MAPS, MAPS + ".Main"), user) + "|0";
        String mail = AppRegistry.appId(new ComponentName(MAIL, MAIL + ".Main"), user) + "|0";
        // Maps is the only favourite, Mail is listed as a music app, labels are hidden and the
        // tutorial is already dismissed.
        prefs.edit().putStringSet(KEY + "LIST_FAVORITES", Set.of(maps)).putBoolean(KEY + "HIDE_DESKTOP_LABELS", true)
                .putStringSet(KEY + "LIST_MEDIA_APPS", Set.of(mail)).putBoolean(KEY + "SHOW_MOST_USED_TUTORIAL", false).commit();
        HomeActivity home = start();
        assertEquals(MAPS, favourite(home, 0).item.batchKey.packageName);
        // Mail is installed but is not a favourite, since the stored list names only Maps.
        assertEquals(1, favourites(home).size());
        // Home made again (the lists read by now): the music app's row, a section above, comes first
        List<HomeSection> sections = new ArrayList<>();
        // Reads the tiles of a freshly started second home, keeping only app rows and their
        // sections in adapter order.
        for (Object tile : start().adapter.tiles) if (tile instanceof ComponentItem) sections.add(((ComponentItem) tile).section);
        assertEquals(List.of(HomeSection.MUSIC, HomeSection.FAVORITES), sections);
        // The Maps row is present, but its label is hidden, so its text does not appear.
        assertFalse(texts(home.recyclerView).contains("Maps"));

        // Maps as most used would otherwise bring up the tutorial, but its flag was stored as
        // false.
        app.itemRepository.mostUsed.setItems(List.of(favourite(home, 0).item));
        idle();
        assertFalse(texts(home.recyclerView).contains(context.getString(R.string.tutorial_recently_used)));
    }

    /** The prompt card's "show me how" opens the cards it bundles and leaves. */
    @Test
    public void promptCardActionBringsItsCardsAndDismissesIt() {
        HomeActivity home = start();
        String prompt = context.getString(R.string.onboarding_bundle);
        row(home, prompt).performClick();
        idle();
        List<String> shown = texts(home.recyclerView);
        // The prompt is gone after its action, and the two cards it bundles are shown in its
        // place.
        assertFalse(shown.contains(prompt));
        assertTrue(shown.contains(context.getString(R.string.left_alphabet_onboarding_message)));
        assertTrue(shown.contains(context.getString(R.string.hide_apps_optimize_app_list)));
    }

    /** A tap on a favourite starts its app, a long press opens its details sheet. */
    @Test
    public void favouriteTapStartsTheAppAndLongPressOpensItsDetails() {
        install(MAIL, "Mail");
        HomeActivity home = start();
        // getNextStartedActivity returns the intent home launched for the tap.
        row(home, "Mail").performClick();
        Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(MAIL, started.getComponent().getPackageName());

        // The long press goes through the dialog manager, whose current dialog becomes the details
        // sheet.
        row(home, "Mail").performLongClick();
        assertTrue(app.dialogManager.currentDialog() instanceof DetailsItem);
    }

    /** A playing session shows the player card; its buttons reach the transport controls. */
    @Test
    public void playingMediaSessionShowsThePlayerAndItsButtonsControlIt() throws Exception {
        MediaSession session = new MediaSession(context, "player");
        MediaController controller = playing(session, "Song");
        // The session's side of the controls (the system's session binder) records what reaches it
        List<String> calls = new ArrayList<>();
        // ISessionController is a hidden platform interface, so it is loaded by name and proxied.
        Class<?> binder = Class.forName("android.media.session.ISessionController");
        // Replaces the controller's binder with a proxy that records each method name. calls.add
        // returns true, so the lambda returns null either way.
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(binder.getClassLoader(),
                new Class<?>[]{binder}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
        HomeActivity home = start();

        NotificationListener.mediaSessions.setActiveSession(new MediaSessionTracker.Session(controller, mediaNotification(session)));
        idle();
        View card = row(home, "Song");
        // Drops calls made while the card was bound, so only the button presses are counted.
        calls.clear();
        // The session is playing, so the play button sends pause.
        card.findViewById(R.id.action_play).performClick();
        card.findViewById(R.id.action_skip_next).performClick();
        card.findViewById(R.id.action_skip_previous).performClick();
        assertEquals(List.of("pause", "next", "previous"), calls);

        // Turning the player setting off removes the card even though the session is still active.
        prefs.edit().putBoolean(KEY + "SHOW_MEDIA_PLAYER", false).commit();
        idle();
        assertFalse(texts(home.recyclerView).contains("Song"));
        // mediaSessions is static, so the session is cleared and released to keep it out of later
        // tests.
        NotificationListener.mediaSessions.setActiveSession(null);
        session.release();
    }

    /** Home left once and back still takes the removal of an app and a playing session. */
    @Test
    public void homeStartedAgainStillTakesAppAndSessionChanges() {
        install(MAIL, "Mail");
        install(MAPS, "Maps");
        // setup runs create, start and resume and makes the activity visible.
        ActivityController<HomeActivity> started = Robolectric.buildActivity(HomeActivity.class).setup();
        // Left, home lets go of the notification dots; back, it follows them again
        assertFalse(app.notificationDots.listeners.contains(started.pause().stop().get().glanceCard));
        // restart and resume bring the same activity back, and idle lets it register again.
        HomeActivity home = started.restart().resume().get();
        idle();
        assertTrue(app.notificationDots.listeners.contains(home.glanceCard));
        // The app is first removed from the package manager, then LauncherApps reports the
        // removal.
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(MAPS, MAPS + ".Main"));
        shadowOf(context.getPackageManager()).removePackage(MAPS);
        shadowOf(context.getSystemService(LauncherApps.class)).notifyPackageRemoved(MAPS);
        await(() -> !texts(home.recyclerView).contains("Maps"));

        MediaSession session = new MediaSession(context, "player");
        MediaController controller = playing(session, "Song");
        NotificationListener.mediaSessions.setActiveSession(new MediaSessionTracker.Session(controller, mediaNotification(session)));
        idle();
        assertTrue(texts(home.recyclerView).contains("Song"));
        NotificationListener.mediaSessions.setActiveSession(null);
        session.release();
    }

    /** The home button opens settings; without Pro it does not take the chosen item's place. */
    @Test
    public void homeButtonTapOpensSettingsAndFlingRunsTheSwipeAction() {
        install(MAIL, "Mail");
        prefs.edit().putBoolean(KEY + "GOOGLE_BUTTON", true)
                .putBoolean(KEY + "REPLACE_GOOGLE_WITH_NIAGARA_BUTTON", true).commit();
        HomeActivity home = start();
        // Mail, the only favourite, is placed in the button slot.
        app.itemRepository.buttonSlot.setItem(favourite(home, 0).item);
        assertEquals(View.VISIBLE, home.homeButton.getVisibility());

        // Even with an item in the slot, the tap starts the settings activity.
        home.homeButton.performClick();
        Intent tapped = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("dralalio.launcher.settings.SettingsActivity", tapped.getComponent().getClassName());

        // An upward fling: down at y 100, then 60 after 10 ms and 0 after 20 ms, at x 20
        // throughout.
        long now = SystemClock.uptimeMillis();
        touch(home.homeButton, MotionEvent.ACTION_DOWN, now, 20, 100);
        touch(home.homeButton, MotionEvent.ACTION_MOVE, now + 10, 20, 60);
        touch(home.homeButton, MotionEvent.ACTION_UP, now + 20, 20, 0);
        Intent swiped = shadowOf(home.getApplication()).getNextStartedActivity();
        // The fling starts an intent carrying the text-assist action asserted here.
        assertEquals("com.google.android.googlequicksearchbox.TEXT_ASSIST", swiped.getAction());
    }

    /** The letter under the finger scrolls the list to its row; a double tap locks the screen. */
    @Test
    public void scrollbarDragScrollsToTheLetterAndDoubleTapLocks() {
        for (String name : new String[]{"Alpha", "Bravo", "Charlie", "Delta", "Echo"}) {
            install("com.example." + name.toLowerCase(), name);
        }
        prefs.edit().putBoolean(KEY + "DOUBLE_TAP_TO_LOCK", true).commit();
        HomeActivity home = start();
        SectionScrollbarController bar = home.sectionScrollbarController;
        // Five apps with five initials give five sections.
        assertEquals(5, bar.sections.size());
        // x lies one pixel inside the bar's width and top one pixel below the track's top. With
        // five equal bands, 3.5 band heights down is the middle of the fourth band, D: on a
        // 500-pixel track the bands are 100 each, so 350 falls in 300 to 400.
        float x = bar.scrollbarWidth - 1, top = bar.trackRect.top + 1, atLetterD = top + 3.5f * bar.trackRect.height() / 5;
        long now = SystemClock.uptimeMillis();
        touch(bar.scrollbarView, MotionEvent.ACTION_DOWN, now, x, top);
        touch(bar.scrollbarView, MotionEvent.ACTION_MOVE, now + 10, x, atLetterD);
        assertEquals(new AlphabeticSection("D"), bar.selectedSection.style);
        // The section's index points at the tile of the first app under D.
        assertEquals("com.example.delta", ((ComponentItem) home.adapter.tiles.get(bar.selectedSection.index)).item.batchKey.packageName);
        touch(bar.scrollbarView, MotionEvent.ACTION_UP, now + 20, x, atLetterD);
        idle();

        // The lock service is set up and its connection callback is called by reflection, so the
        // double tap has a service to lock through.
        LockScreenService service = Robolectric.setupService(LockScreenService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        // Two taps at +1000 and +1100 ms, each a down and an up 10 ms later, a second after the
        // drag so the drag does not count toward them.
        for (long at = now + 1000; at < now + 1200; at += 100) {
            touch(bar.scrollbarView, MotionEvent.ACTION_DOWN, at, x, top);
            touch(bar.scrollbarView, MotionEvent.ACTION_UP, at + 10, x, top);
        }
        // Exactly one lock action results from the pair of taps.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());
    }

    /** A swipe down from the top opens search only while home search is on. */
    @Test
    public void swipeDownFromTheTopOpensSearchAsHomeSearchSays() {
        HomeActivity home = start();
        // With home search off, the swipe leaves the toolbar hidden.
        swipeDown(home);
        assertEquals(View.INVISIBLE, home.searchBarScrollListener.getToolbarBox().getVisibility());
        prefs.edit().putBoolean(KEY + "HOME_SEARCH", true).commit();
        swipeDown(home);
        assertEquals(View.VISIBLE, home.searchBarScrollListener.getToolbarBox().getVisibility());
        assertEquals(HomeTarget.SEARCH, home.getHomeTarget());
    }

    /** Rows sort by section, then by sort key; rows without a section are refused. */
    @Test
    public void itemComparatorOrdersBySectionThenSortKey() {
        AtAGlanceCard.ItemComparator comparator = new AtAGlanceCard.ItemComparator();
        // Two clock items that differ only in the fourth constructor argument.
        ClockWidgetItem clock = new ClockWidgetItem(app, true, true, false, -2);
        ClockWidgetItem swapped = new ClockWidgetItem(app, true, true, true, -2);
        // Unsorted input: the favourites first, in reverse order, then the clock items.
        List<EpoxyModel> rows = new ArrayList<>(List.of(favouriteRow(1), favouriteRow(0), swapped, clock));
        rows.sort(comparator);
        // The clock rows sort ahead of the favourites, with clock before swapped.
        assertEquals(List.of(clock, swapped), rows.subList(0, 2));
        // favouriteRow passes its index as the sort key, so the row with key 0 comes right after
        // the clocks.
        assertEquals(0, ((ComponentItem) rows.get(2)).sortKey);
        // A row with no section is refused with an exception instead of being placed somewhere.
        assertThrows(IllegalArgumentException.class, () -> comparator.compare(clock, new EpoxyModel(app, 0, 9L) { }));
    }

    /** Only rows being edited swipe or move; a refused swipe or drop puts the row back. */
    @Test
    public void tileAdapterSwipesAndMovesOnlyEditableRows() {
        HomeActivity home = start();
        HomeTileAdapter adapter = home.adapter;
        EpoxyModel row = (EpoxyModel) adapter.tiles.get(0);
        assertFalse(adapter.isSwipeable(row));
        // No move is allowed onto or off the first tile, not even onto its own position.
        assertFalse(adapter.canMoveTile(0, 0));
        assertFalse(adapter.canMoveTile(1, 0));
        // Once marked editable, the row becomes swipeable.
        row.editable = true;
        assertTrue(adapter.isSwipeable(row));

        List<Integer> changed = new ArrayList<>();
        // Both onItemRangeChanged overloads record the start position, whether or not a payload is
        // passed.
        adapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count) { changed.add(start); }
            @Override public void onItemRangeChanged(int start, int count, Object payload) { changed.add(start); }
        });
        HomeTileAdapter.TileViewHolder holder = (HomeTileAdapter.TileViewHolder)
                home.recyclerView.findViewHolderForAdapterPosition(0);
        // Dismissing and dragging the first row each report a change at position 0 as the row is
        // put back.
        adapter.onTileDismissed(holder);
        adapter.onTileDragged(holder, 1);
        assertEquals(List.of(0, 0), changed);
    }

    /** Each letter leads to the first row that starts with it; rows without a letter start none. */
    @Test
    public void scrollbarLettersMapToTheirFirstRows() {
        // The clock at index 0 has no letter; A is at 1 and 2, and C is at 3.
        List<SectionModel.Section> sections = SectionScrollbarController.sectionsOf(List.of(
                new ClockWidgetItem(app, true, true, false, -2), letterRow("A"), letterRow("A"), letterRow("C")));
        // The second A starts no new section, so only A and C remain.
        assertEquals(2, sections.size());
        assertEquals(1, sections.get(0).index);
        assertEquals(new AlphabeticSection("A"), sections.get(0).style);
        // C's section starts at index 3, after both A rows.
        assertEquals(3, sections.get(1).index);
    }

    private EpoxyModel letterRow(String letter) {
        // An anonymous row whose key is the letter's alphabetic section; the letter's hash code is
        // passed as the third constructor argument.
        return new EpoxyModel(app, 0, letter.hashCode()) {
            @Override public app.core.SectionStyle getKey() { return new AlphabeticSection(letter); }
        };
    }

    private ComponentItem favouriteRow(int index) {
        // A favourites row for Mail whose index is used both as the sort position and in the
        // item's id.
        return new ComponentItem(app, HomeSection.FAVORITES, index, 0, new app.core.ActivityEntry(
                new app.core.BatchKey(MAIL, Process.myUserHandle()), new app.core.ItemInfoId(index, 0)));
    }

    /** A controller of the session, playing the title. */
    private MediaController playing(MediaSession session, String title) {
        // A controller for the session's token, whose shadow reports the title and a playing state
        // at position 0 with speed 1.
        MediaController controller = new MediaController(context, session.getSessionToken());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title).build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        return controller;
    }

    private LauncherNotification mediaNotification(MediaSession session) {
        // A media-style notification carrying the session's token, posted as com.example.music
        // with id 1 for the current user.
        Notification notification = new Notification.Builder(context, "media")
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken())).build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.music", "com.example.music", 1, null,
                0, 0, notification, Process.myUserHandle(), null, 0L);
        // Wrapped as a LauncherNotification, the form in which it is paired with the controller
        // when the active session is set.
        return new LauncherNotification(context, sbn, new RankingInfo("media", null, NotificationManager.IMPORTANCE_DEFAULT, 0, true, false, null,
                Collections.emptyList(), Collections.emptyList()), Collections.emptyList(), false);
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Down time and event time are both the given time, and the event goes to the view
        // directly rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Favourite app rows in adapter order; rows of other sections are left out.
     */
    private static List<ComponentItem> favourites(HomeActivity home) {
        List<ComponentItem> rows = new ArrayList<>();
        for (Object tile : home.adapter.tiles) {
            if (tile instanceof ComponentItem && ((ComponentItem) tile).section == HomeSection.FAVORITES) rows.add((ComponentItem) tile);
        }
        return rows;
    }

    private static ComponentItem favourite(HomeActivity home, int index) {
        // Throws IndexOutOfBoundsException when home has fewer favourites than the index asks for.
        return favourites(home).get(index);
    }
}

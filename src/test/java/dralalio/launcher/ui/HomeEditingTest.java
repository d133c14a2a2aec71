/*
 * Robolectric tests that edit home the way a user would: a long press opens an app's details
 * sheet, a swipe opens a favourite's pop-up, a home intent opens the selection pages, and the
 * clock's long press opens the widget picker. The install helpers register packages, shortcuts and
 * widget providers with the package manager and the shadowed LauncherApps and AppWidgetManager
 * before `start()` builds the activity. The screen helpers then look up rows in
 * `home.adapter.tiles` by title. Several tests build a second `AppRegistry` over the same
 * application and call `loadApps()` to check that choices were stored, not just shown.
 */
package dralalio.launcher.ui;

import static dralalio.launcher.HomeTests.await;
import static dralalio.launcher.HomeTests.click;
import static dralalio.launcher.HomeTests.collect;
import static dralalio.launcher.HomeTests.idle;
import static dralalio.launcher.HomeTests.install;
import static dralalio.launcher.HomeTests.row;
import static dralalio.launcher.HomeTests.start;
import static dralalio.launcher.HomeTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.core.AppRegistry;
import app.core.AppSelectionItem;
import app.core.AppSelectionSection;
import app.core.BottomSheet;
import app.core.ComponentItem;
import app.core.CustomEntry;
import app.core.FavoritesSection;
import app.core.FolderSection;
import app.core.HiddenAppsSection;
import app.core.HomeWidgetSection;
import app.core.ItemBase;
import app.core.ItemDetails;
import app.core.Navigator;
import app.core.PromoPopup;
import app.core.ScrollbarHost;
import app.core.TileTouchCallback;
import app.core.TreeItem;
import dralalio.launcher.StartHost;
import dralalio.launcher.core.LauncherApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * Editing home: the details sheet, an app's pop-up, the selection pages and the widget
 * picker, reached as the user reaches them; the system's side is the start host's.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = {StartHost.SystemLauncherApps.class, StartHost.SystemAppWidgetHost.class})
public class HomeEditingTest {
    // The application context, shared by every helper here; the shadowed system services are
    // fetched from it.
    private final Context context = ApplicationProvider.getApplicationContext();
    // The program's application object; the tests read its registry, dialog manager and
    // repositories directly to check what the screen did.
    private final ScrollbarHost app = LauncherApplication.get(context);

    @After
    public void stopKoin() {
        // Ends the global Koin context after each test so that the next test's application can
        // start its own.
        GlobalContext.INSTANCE.stopKoin();
    }

    /** The sheet renames, hides and uninstalls; the name, the hidden app and the order stay. */
    @Test
    public void detailsSheetRenamesHidesAndUninstallsAndTheChoicesStay() {
        installAll("Chess", "Mail", "Notes");
        HomeActivity home = start();
        // A long press on an app's row opens its details sheet; `idle()` lets the paused main
        // looper lay the sheet out before its views are searched.
        row(home, "Mail").performLongClick();
        idle();
        // The first shown `EditText` in the window is the sheet's name field.
        EditText name = find(home, EditText.class);
        name.requestFocus();
        name.setText("Post");
        // Leaving the sheet by back is what applies the typed name; the row updates
        // asynchronously, so the check waits for it.
        home.onBackPressed();
        await(() -> texts(home.recyclerView).contains("Post"));

        row(home, "Chess").performLongClick();
        idle();
        click(home, "More");
        click(home, "Hide from app list");
        await(() -> !texts(home.recyclerView).contains("Chess"));

        row(home, "Notes").performLongClick();
        // No `idle()` is needed before "Uninstall", since the sheet from the previous long press
        // is already laid out by the earlier clicks.
        click(home, "Uninstall");
        // Uninstalling only asks the system: the activity started is an `ACTION_DELETE` intent,
        // and no package is actually removed.
        assertEquals(Intent.ACTION_DELETE, shadowOf(home.getApplication()).getNextStartedActivity().getAction());

        // A new start reads the same data: the lists from their stored ids, the name from its store
        AppRegistry again = new AppRegistry(app);
        again.loadApps();
        // Chess is gone from the reloaded favourites because hiding moved it to the blacklist;
        // Notes is still there because its uninstall never completed.
        assertEquals(List.of("Post", "Notes"), titles(again.favorites.items));
        assertEquals(List.of("Chess"), titles(again.blacklist.items));
    }

    /** The name is edited as text; restore, tapped while still typing, leaves the name as it was. */
    @Test
    public void detailsRestoreWhileTypingKeepsTheName() {
        installAll("Mail");
        HomeActivity home = start();
        row(home, "Mail").performLongClick();
        idle();
        EditText name = find(home, EditText.class);
        // Masking with `TYPE_MASK_CLASS` keeps only the class bits, so flags or a variation on the
        // field do not affect the check that it takes plain text.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, name.getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        name.requestFocus();
        name.setText("Post");
        // Losing focus and then advancing the paused looper one second lets anything the field
        // schedules for "Post" run before typing resumes.
        name.clearFocus();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        name.requestFocus();
        name.setText("Posted");
        // Restore is tapped while the field still has focus and holds "Posted".
        home.findViewById(dralalio.launcher.R.id.restore_button).performClick();
        home.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        await(() -> app.dialogManager.currentDialog() == null);
        // The row shows "Mail", so neither the committed "Post" nor the pending "Posted" survived
        // the restore.
        assertTrue(texts(home.recyclerView).contains("Mail"));
    }

    /** A swipe towards the end opens a favourite's pop-up; without Pro its widget is locked. */
    @Test
    public void swipeOpensThePopUpWithTheShortcutsAndALockedWidget() {
        installAll("Mail");
        // Gives Mail one dynamic shortcut, which the pop-up is expected to list first.
        publish("mail", "compose", "Compose");
        HomeActivity home = start();
        RecyclerView.ViewHolder holder = home.recyclerView.getChildViewHolder(row(home, "Mail"));
        TileTouchCallback callback = new TileTouchCallback(home.adapter);
        // A favourite's row may only be swiped towards the end and never dragged: the drag flags
        // are 0.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.END),
                callback.getMovementFlags(home.recyclerView, holder));

        // Calling `onSwiped` directly stands for a finished swipe gesture.
        callback.onSwiped(holder, ItemTouchHelper.END);
        await(() -> app.dialogManager.currentDialog() instanceof PromoPopup);
        PromoPopup popup = (PromoPopup) app.dialogManager.currentDialog();
        assertEquals("compose", ((app.core.ShortcutEntry) popup.shortcuts.get(0)).info.getId());
        // The widget action is the last of the pop-up's actions; without Pro it is marked locked.
        PromoPopup.Action widget = popup.actions.get(popup.actions.size() - 1);
        assertTrue(widget.locked);
        // Tapping the locked action opens a bottom sheet that names the Pro feature instead of
        // placing a widget.
        click(home, widget.label.toString());
        await(() -> app.dialogManager.currentDialog() instanceof BottomSheet);
        assertTrue(texts(home.contentRoot).contains(context.getString(dralalio.launcher.R.string.pro_feature_discovered)));
    }

    /** Edit favourites adds an app, a shortcut and a folder of two apps, and reorders by a drag. */
    @Test
    public void editFavouritesAddsReordersAndMakesAFolder() {
        installAll("Chess", "Mail", "Maps", "Notes", "Phone", "Radio");
        publish("mail", "compose", "Compose");
        HomeActivity home = start();
        // A home intent carrying `EXTRA_TARGET` set to the favourites type, passed as a long,
        // opens the favourites selection page as a navigation would.
        home.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra(Navigator.EXTRA_TARGET, (long) AppRegistry.TYPE_FAVORITES).putExtra(Navigator.EXTRA_ANIMATE, true));
        AppSelectionSection section = (AppSelectionSection) page(home);
        assertTrue(section instanceof FavoritesSection);
        // The selection rows arrive asynchronously, so the test waits for a known one before
        // tapping.
        await(() -> selectionRow(home, "Radio") != null);
        // `onClick(null, null)` toggles a row's selection; Radio (an app) and Compose (Mail's
        // shortcut) are both added to the favourites.
        selectionRow(home, "Radio").onClick(null, null);
        selectionRow(home, "Compose").onClick(null, null);
        // Adapter positions of the two rows, used for the drag below.
        int chess = index(home, "Chess"), mail = index(home, "Mail");
        // The current choice is dragged; a suggestion is not
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                new TileTouchCallback(home.adapter).getMovementFlags(home.recyclerView, holder(home, chess)));
        // Moving Mail onto Chess swaps them, which is why Mail comes before Chess in the final
        // order.
        assertTrue(new TileTouchCallback(home.adapter).onMove(home.recyclerView, holder(home, mail), holder(home, chess)));

        // The "create folder" option opens a folder page whose own selection picks the folder's
        // apps.
        option(home, dralalio.launcher.R.string.pop_up_folder_create).onClick(null, null);
        await(() -> page(home) instanceof FolderSection);
        await(() -> selectionRow(home, "Maps") != null);
        selectionRow(home, "Maps").onClick(null, null);
        selectionRow(home, "Phone").onClick(null, null);
        // Two dismissals close the folder page and then the favourites page, returning to the
        // glance card.
        page(home).dismiss();
        page(home).dismiss();
        assertTrue(page(home) == home.glanceCard);

        List<ItemBase> favourites = app.appRegistry.favorites.items;
        assertEquals(List.of("Mail", "Chess", "Maps", "Notes", "Phone", "Radio", "Compose", "Folder"), titles(favourites));
        // The new folder is appended last, at index 7 of the eight favourites.
        CustomEntry folder = (CustomEntry) favourites.get(7);
        assertEquals(List.of("Maps", "Phone"), titles(folder.getContents().items));
        // Home only shows the folder once a tile wrapping that same entry exists in the adapter.
        await(() -> home.adapter.tiles.stream().anyMatch(tile -> tile instanceof ComponentItem && ((ComponentItem) tile).item == folder));
        // A new start keeps the order of the favourites, the shortcut among them
        AppRegistry again = new AppRegistry(app);
        again.loadApps();
        // The reloaded list holds the first seven titles in the edited order, including the
        // shortcut Compose.
        assertEquals(List.of("Mail", "Chess", "Maps", "Notes", "Phone", "Radio", "Compose"), titles(again.favorites.items));
    }

    /** Suggestions are the first ten apps by name; hiding takes an app out of the favourites. */
    @Test
    public void suggestionsAndTheHiddenAppsFollowTheirRules() {
        // Twelve names in no particular order; sorted, Kilo and Lima fall after Juliet.
        String[] names = {"Kilo", "Alpha", "Lima", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India", "Juliet"};
        installAll(names);
        HomeActivity home = start();
        AppSelectionSection favourites = new FavoritesSection(app);
        // Suggestions are the apps sorted by name and cut to ten, so Kilo and Lima are left out.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India", "Juliet"),
                titles(favourites.getSuggestions(app.appRegistry.allApps())));

        // The hidden-apps page is opened straight through the glance card's manager rather than
        // through a menu.
        home.glanceCard.getManager().open(new HiddenAppsSection(app));
        await(() -> selectionRow(home, "Alpha") != null);
        selectionRow(home, "Alpha").onClick(null, null);
        // Dismissing the page applies the choice: Alpha is blacklisted and is no longer among the
        // favourites.
        page(home).dismiss();
        assertEquals(List.of("Alpha"), titles(app.appRegistry.blacklist.items));
        assertFalse(titles(app.appRegistry.favorites.items).contains("Alpha"));
        // A folder holds apps, not folders
        CustomEntry folder = new CustomEntry(app.appRegistry, new dralalio.launcher.savesystem.Folder());
        // An empty folder entry is offered to a folder's own selection page and is refused, so
        // folders cannot nest.
        assertFalse(new FolderSection(app, folder).isSelectable(folder));
    }

    /** The clock's long press picks a widget; it is placed only once bound and configured. */
    @Test
    public void clockLongPressPlacesAWidgetOnlyWhenItsConfigureScreenSaysOk() {
        installAll("Notes");
        // A provider with a configure activity, so placing its widget needs both a bind and a
        // configure round trip.
        AppWidgetProviderInfo info = provider("notes", "NoteWidget", "Configure");
        HomeActivity home = start();
        // A null view is passed; only the recycler view is supplied for the long press.
        home.glanceCard.clockItem.onLongClick(null, home.recyclerView);
        assertTrue(page(home) instanceof HomeWidgetSection);
        await(() -> selectionRow(home, "Note widget") != null);

        // The same flow runs twice: the first configure answer is cancelled and must place
        // nothing, the second is OK and must place the widget.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            selectionRow(home, "Note widget").onClick(null, null);
            // The picker first starts the system's bind request for a newly allocated widget id.
            Intent bind = awaitStarted(home);
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
            // `-1` marks a missing id; the id is then registered as bound to the provider, as the
            // system would do on granting the bind.
            int id = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
            // The bind is reported as granted, after which the program starts the provider's
            // configure activity.
            shadowOf(home).receiveResult(bind, Activity.RESULT_OK, new Intent());
            Intent configure = awaitStarted(home);
            assertEquals(info.configure, configure.getComponent());
            shadowOf(home).receiveResult(configure, result, new Intent());
            if (result == Activity.RESULT_CANCELED) {
                // A cancelled configure shows the unknown-error toast and leaves the widget slot
                // empty.
                await(() -> context.getString(dralalio.launcher.R.string.error_unknown)
                        .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
                assertNull(app.itemRepository.widgetSlot.getWidget());
            }
        }
        await(() -> app.itemRepository.widgetSlot.getWidget() != null);
        // After the OK pass, the slot's widget points at the provider's class.
        assertEquals("NoteWidget", app.itemRepository.widgetSlot.getWidget().getEntity().getClassName());
    }

    // ---- the apps and the system ----

    private void installAll(String... names) {
        // Each label maps to a package `org.demo.` plus the label in lower case, so "Mail" becomes
        // `org.demo.mail`.
        for (String name : names) {
            String pkg = "org.demo." + name.toLowerCase();
            install(pkg, name);
            // Each package is also enabled for the current user in LauncherApps, so it is listed
            // as launchable.
            shadowOf(context.getSystemService(LauncherApps.class)).addEnabledPackage(Process.myUserHandle(), pkg);
        }
        // Holding the shortcut-host permission lets the program query the published shortcuts.
        shadowOf(context.getSystemService(LauncherApps.class)).setHasShortcutHostPermission(true);
    }

    private void publish(String app, String id, String label) {
        // The wrapper reports the app's package name, so the built shortcut belongs to that app
        // and not to the test's own package.
        Context owner = new ContextWrapper(context) {
            @Override public String getPackageName() { return "org.demo." + app; }
        };
        ShortcutInfo shortcut = new ShortcutInfo.Builder(owner, id).setShortLabel(label)
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage("org.demo." + app)).build();
        // The shortcut is added to LauncherApps as a dynamic shortcut, as the owning app would
        // publish it.
        shadowOf(context.getSystemService(LauncherApps.class)).addDynamicShortcut(shortcut);
    }

    // Registers a widget provider for `org.demo.<app>` with a configure activity and returns its
    // info for later checks.
    private AppWidgetProviderInfo provider(String app, String provider, String configure) {
        String pkg = "org.demo." + app;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, provider);
        info.configure = new ComponentName(pkg, configure);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = pkg;
        info.providerInfo.name = provider;
        // This label is the title the widget picker's row is matched by.
        info.providerInfo.nonLocalizedLabel = "Note widget";
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = pkg;
        info.providerInfo.applicationInfo.uid = Process.myUid();
        // The provider is registered both in the plain installed list and for the current user's
        // profile, so either kind of query finds it.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvidersForProfile(Process.myUserHandle(), info);
        return info;
    }

    // Peeks first so the await does not consume the intent, then takes the next started activity.
    private static Intent awaitStarted(HomeActivity home) {
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    // ---- what the screen shows ----

    private static TreeItem page(HomeActivity home) {
        // The manager's root is the page currently on top; once every page is dismissed it is the
        // glance card itself.
        return home.glanceCard.getManager().root;
    }

    private static List<String> titles(List<? extends ItemBase> items) {
        List<String> out = new ArrayList<>();
        for (ItemBase item : items) out.add(ItemDetails.getTitle(item));
        return out;
    }

    // Returns the first selection row whose app has the title, or null while the rows have not
    // arrived, which callers await.
    private static AppSelectionItem selectionRow(HomeActivity home, String title) {
        for (Object tile : home.adapter.tiles) {
            if (tile instanceof AppSelectionItem && ItemDetails.getTitle(((AppSelectionItem) tile).getApp()).equals(title)) {
                return (AppSelectionItem) tile;
            }
        }
        return null;
    }

    private static int index(HomeActivity home, String title) {
        // `-1` when no such row is shown.
        return home.adapter.tiles.indexOf(selectionRow(home, title));
    }

    private static RecyclerView.ViewHolder holder(HomeActivity home, int position) {
        // A position off screen has no view holder, so the list scrolls to it and is laid out
        // before the holder is looked up.
        home.recyclerView.scrollToPosition(position);
        idle();
        return home.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static app.core.SelectionOption option(HomeActivity home, int titleRes) {
        for (Object tile : home.adapter.tiles) {
            // Options are matched by their title's string resource id, not by text; a missing one
            // fails the test.
            if (tile instanceof app.core.SelectionOption && ((app.core.SelectionOption) tile).titleRes == titleRes) {
                return (app.core.SelectionOption) tile;
            }
        }
        throw new AssertionError("no option " + titleRes);
    }

    private static <T extends View> T find(HomeActivity home, Class<T> type) {
        List<View> all = new ArrayList<>();
        collect(home.getWindow().getDecorView(), all);
        // `isShown` also requires every ancestor to be visible, so views in hidden containers are
        // skipped.
        for (View view : all) if (type.isInstance(view) && view.isShown()) return type.cast(view);
        throw new AssertionError("no " + type.getSimpleName() + " shows");
    }
}

package dralalio.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.PathParser;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.AnalyticsService;
import app.core.ProfileStore;
import app.core.ScrollbarHost;
import dralalio.launcher.HomeTests;
import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/** The settings window and what its rows set, used through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1600dp")
public class SettingsActivityTest {
    private static final String KEY = "dralalio.launcher.key.";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ScrollbarHost app = LauncherApplication.get(context);

    /**
     * The view model factory keeps the first Application it was given, and AppCompat the
     * activities of earlier tests (a night mode change would make those again); each test has an
     * Application and activities of its own, as each run of the program has.
     */
    @Before
    public void forgetEarlierApplications() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The home button opens the settings as their launch does: the first open is kept. */
    @Test
    public void homeButtonOpensTheSettingsWithTheirSections() {
        prefs.edit().putBoolean(KEY + "GOOGLE_BUTTON", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle();
        home.homeButton.performClick();
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(prefs.getBoolean(KEY + "SETTINGS_OPENED", false));
        SettingsActivity settings = start();
        assertTrue(texts(settings).containsAll(List.of("General", "Customize", "Help")));
        click(settings, "General");
        assertTrue(texts(settings).containsAll(List.of("Double tap to lock", "Notification dots")));
        controller.pause().stop().destroy();
    }

    /** The yearly stats row is offered to users who started before 2021, unless the remote values say no. */
    @Test
    public void yearlyStatsRowFollowsTheFirstStartCutOff() {
        prefs.edit().putLong(KEY + "FIRST_START_TIME", 1609459199000L).commit();
        assertFalse(texts(start()).contains("Your 2020 in numbers"));
        prefs.edit().putLong(KEY + "FIRST_START_TIME", 1609459198999L).commit();
        context.getSharedPreferences(AnalyticsService.STORE, Context.MODE_PRIVATE).edit()
                .putString("show_yearly_usage_stats", "false").commit();
        assertFalse(texts(start()).contains("Your 2020 in numbers"));
        context.getSharedPreferences(AnalyticsService.STORE, Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(texts(start()).contains("Your 2020 in numbers"));
    }

    /** The yearly stats row counts the year up in a dialog. */
    @Test
    public void yearlyStatsRowShowsTheCounter() {
        prefs.edit().putLong(KEY + "FIRST_START_TIME", 1590000000000L).commit();
        SettingsActivity settings = start();
        click(settings, "Your 2020 in numbers");
        awaitText(settings, context.getString(R.string.button_great));
    }

    /** A row that depends on another is held off while that one is on: locking with root needs no lock service. */
    @Test
    public void lockServiceRowIsHeldOffWhileRootLocks() {
        SettingsActivity settings = start();
        click(settings, "General");
        View service = clickable(settings, context.getString(R.string.lock_screen_service_title));
        assertTrue(service.isEnabled());
        click(settings, "Lock with root");
        assertTrue(prefs.getBoolean(KEY + "USE_LOCK_SCREEN_WORKAROUND", false));
        service = clickable(settings, context.getString(R.string.lock_screen_service_title));
        assertFalse(service.isEnabled());
        click(settings, "Lock with root");
        click(settings, context.getString(R.string.lock_screen_service_title));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings.getApplication()).getNextStartedActivity().getAction());
    }

    /** Shape and size change the icons the home tiles get; the dots pack offers Pro to a free user. */
    @Test
    public void lookRowsSetShapeSizeAndPack() {
        SettingsActivity settings = start();
        click(settings, "Customize");
        click(settings, "Look");
        click(settings, "Icon shape");
        click(settings, "Circle");
        assertEquals(2, prefs.getInt(KEY + "ICON_SHAPE", 0));
        assertEquals("M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0", prefs.getString(KEY + "ADAPTIVE_ICON_SHAPE_PATH", null));
        assertTrue(texts(settings).contains("Circle"));
        click(settings, "Icon size");
        click(settings, "56 dp");
        assertEquals(Math.round(56 * context.getResources().getDisplayMetrics().density), app.favoritesLayout.iconSize);
        click(settings, "Icon pack");
        click(settings, "Dots");
        assertTrue(texts(settings).toString(), texts(settings).toString().contains("Upgrade to Pro"));
        assertNull(prefs.getString(KEY + "ICON_PACK_PACKAGE", null));
    }

    /** An icon pack app answering the icon pack intent is offered, and choosing it applies it. */
    @Test
    public void installedIconPackIsOfferedAndApplied() {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.demo.pack";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        android.content.ComponentName activity = new android.content.ComponentName(info.packageName, "org.demo.pack.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity).nonLocalizedLabel = "Blue Icons";
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, new android.content.IntentFilter("org.adw.launcher.THEMES"));
        SettingsActivity settings = start();
        click(settings, "Customize");
        click(settings, "Look");
        click(settings, "Icon pack");
        click(settings, "Blue Icons");
        assertEquals("org.demo.pack", prefs.getString(KEY + "ICON_PACK_PACKAGE", null));
        assertEquals("Blue Icons", prefs.getString(KEY + "ICON_PACK_LABEL", null));
    }

    /** The shape paths the icon shapes write parse to a shape filling the 100 by 100 box. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconShapePathsFillTheirBox() {
        SettingsActivity settings = start();
        click(settings, "Customize");
        click(settings, "Look");
        for (String shape : new String[]{"Circle", "Squircle", "Rounded square"}) {
            click(settings, "Icon shape");
            click(settings, shape);
            RectF bounds = new RectF();
            Path path = PathParser.createPathFromPathData(prefs.getString(KEY + "ADAPTIVE_ICON_SHAPE_PATH", null));
            path.computeBounds(bounds, true);
            assertEquals(shape, 0, bounds.left, 0.01);
            assertEquals(shape, 0, bounds.top, 0.01);
            assertEquals(shape, 100, bounds.right, 0.01);
            assertEquals(shape, 100, bounds.bottom, 0.01);
        }
    }

    /** A dark background sets night mode; the black theme turns home's colours and sheets black. */
    @Test
    public void themeRowsRecolourHome() {
        SettingsActivity settings = start();
        click(settings, "Customize");
        click(settings, "Look");
        click(settings, "Black dark theme");
        assertEquals(R.style.BaseHomeTheme_Extras_Colors_Black, app.wallpaperTheme.getThemeStyle());
        assertEquals(R.style.DetailsTheme_Black, app.wallpaperTheme.getDetailsTheme());
        click(settings, "Background colour");
        click(settings, "Dark");
        assertEquals(2, prefs.getInt(KEY + "DARK_BACKGROUND_MODE", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /** Help's credits open home's credits page with the names the remote values give. */
    @Test
    public void creditsListTheRemoteNames() {
        context.getSharedPreferences(AnalyticsService.STORE, Context.MODE_PRIVATE).edit()
                .putString("credits_translators", "[\"Ana;es\"]").putString("credits_co_developers", "[\"Cy\"]").commit();
        SettingsActivity settings = start();
        click(settings, "Credits");
        Intent page = shadowOf(settings.getApplication()).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, page).setup();
        HomeActivity home = controller.get();
        idle();
        List<String> shown = HomeTests.texts(home.recyclerView);
        assertTrue(shown.toString(), shown.containsAll(List.of("Co-developers", "Cy", "Translators", "Ana", "es")));
        home.onBackPressed();
        idle();
        assertFalse(HomeTests.texts(home.recyclerView).contains("Cy"));
        controller.pause().stop().destroy();
    }

    /** The profiles dialog adds profiles, uses one (listed first from then on) and deletes one. */
    @Test
    public void profilesDialogAddsUsesAndDeletes() throws InterruptedException {
        SettingsActivity settings = start();
        click(settings, "General");
        click(settings, "Profiles");
        click(settings, "Add profile");
        click(settings, "Add profile");
        ProfileStore store = app.profileStore;
        assertEquals(2, store.profiles.size());
        long before = store.profiles.get(0).data.lastUsedAt;
        Thread.sleep(5);
        click(settings, "Profile 1");
        assertFalse(texts(settings).contains("Add profile"));
        assertTrue(store.profiles.get(0).data.lastUsedAt > before);
        click(settings, "Profiles");
        List<String> shown = texts(settings);
        assertTrue(shown.indexOf("Profile 1") < shown.indexOf("Profile 2"));
        click(clickable(settings, "Profile 1").findViewById(R.id.delete_image_view));
        store.refresh();
        assertEquals(1, store.profiles.size());
        assertEquals("Profile 2", store.profiles.get(0).name);
    }

    private SettingsActivity start() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    /** Runs what is due and the next second's frames: pages and sheets lay out and finish coming in. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the view that shows the text, or the row it is in, as a finger would. */
    private static void click(SettingsActivity settings, String text) {
        click(clickable(settings, text));
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** The view that shows the text, or the row it is in; the last one shown (a dialog's over the page's). */
    private static View clickable(SettingsActivity settings, String text) {
        View view = find(settings.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing shows " + text + " in " + texts(settings));
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }

    /** Waits (up to five seconds) for work off the main thread to show the text. */
    private static void awaitText(SettingsActivity settings, String text) {
        for (int i = 0; i < 50 && !texts(settings).contains(text); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(texts(settings).toString(), texts(settings).contains(text));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        return null;
    }

    private static List<String> texts(SettingsActivity settings) {
        return HomeTests.texts(settings.getWindow().getDecorView());
    }
}

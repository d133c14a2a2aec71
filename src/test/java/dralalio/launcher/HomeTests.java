/*
 * Lets tests put apps on the simulated device and drive the home screen. An app goes in through
 * install, which also gives it resources when the build has made an APK for its package, and then
 * through announce, which takes the ActivityInfo install returned and lists it in LauncherApps.
 * Tests start HomeActivity, run the paused main looper until work settles, and find, read or tap
 * views by their visible text or content description.
 */
package dralalio.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import dralalio.launcher.ui.HomeActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the tests of home share: installing apps as the system does, starting home, waiting, reading it. */
public final class HomeTests {
    /**
     * No instances; the class only holds static helpers.
     */
    private HomeTests() {
    }

    /** Installs an app in the package manager: its package and a launcher activity packageName.Main. */
    public static ActivityInfo install(String packageName, String label) {
        Context context = ApplicationProvider.getApplicationContext();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        withApk(info);
        shadowOf(context.getPackageManager()).installPackage(info);
        // The launcher activity's class is always the package plus ".Main", e.g.
        // com.example.mail.Main.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // MAIN with LAUNCHER is what launcher queries match; the returned ActivityInfo carries the
        // label and applicationInfo that announce needs.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        return activity;
    }

    /**
     * An app whose APK the build makes (target/test-classes/&lt;package&gt;.apk: the icon pack) is
     * installed from it: the package manager gives its resources, and its files are the APK.
     */
    public static void withApk(PackageInfo info) {
        // The APK is looked up on the classpath as /<package>.apk; without one the app gets no
        // source dir and no resources of its own.
        java.net.URL apk = HomeTests.class.getResource("/" + info.packageName + ".apk");
        if (apk == null) return;
        // Both source dirs point at the APK, so the package's files are read from it.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        // A new AssetManager gets the APK through its hidden addAssetPath and is wrapped in
        // Resources with the app's display metrics and configuration; ShadowPackageManager's
        // resources map then answers for that package.
        AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        Resources base = ApplicationProvider.getApplicationContext().getResources();
        ShadowPackageManager.resources.put(info.packageName,
                new Resources(assets, base.getDisplayMetrics(), base.getConfiguration()));
    }

    /** LauncherApps lists the installed activity and tells of its package, as the system does. */
    public static void announce(ActivityInfo activity) {
        Context context = ApplicationProvider.getApplicationContext();
        ShadowLauncherApps launcherApps = shadowOf(context.getSystemService(LauncherApps.class));
        // LauncherActivityInfo has no public constructor, so it is built by reflection from a
        // LauncherActivityInfoInternal for the current user.
        launcherApps.addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle()))));
        // Listeners of LauncherApps hear of the package only after the activity is listed, so a
        // query they make finds it.
        launcherApps.notifyPackageAdded(activity.packageName);
    }

    public static HomeActivity start() {
        // setup() creates, starts and resumes the activity and makes its window visible; idle then
        // runs what those steps posted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    public static void idle() {
        // Runs the main looper's tasks due at the current time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the program's threads run until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about 10 seconds; each round idles before sleeping, so
        // main-thread work is done and background threads get time before the condition is read
        // again.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller; the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    /** A finger drawn down the home screen from its top. */
    public static void swipeDown(HomeActivity home) {
        long downTime = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Six events 10 ms apart at x 100: DOWN at y 5, MOVEs at 105 to 405, UP at 505, a 500
            // px drag down in 50 ms.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 5 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            home.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, downTime + 10 * i, action, 100, 5 + 100 * i, 0));
        }
        idle();
    }

    /** The home list's row that shows the text. */
    public static View row(HomeActivity home, String text) {
        // Only the list's direct children are rows; a row matches when any visible text under it
        // equals the text exactly.
        for (int i = 0; i < home.recyclerView.getChildCount(); i++) {
            View child = home.recyclerView.getChildAt(i);
            if (texts(child).contains(text)) return child;
        }
        // The error lists every text the list shows, to tell what was there instead.
        throw new AssertionError("no row shows " + text + " in " + texts(home.recyclerView));
    }

    /** The visible texts under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty TextViews add nothing; texts come depth first in child order.
        if (view instanceof TextView && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Taps what shows the text in the home window (a sheet's row included), or is described by it. */
    public static void click(HomeActivity home, String text) {
        View view = findText(home.getWindow().getDecorView(), text);
        // When nothing shows the text, every RecyclerView other than the home list is scrolled to
        // its last item, and after one idle the window is searched again.
        if (view == null) {
            // Further down a sheet's list: scrolled into view, as the user would
            List<View> all = new ArrayList<>();
            collect(home.getWindow().getDecorView(), all);
            for (View list : all) {
                if (list instanceof RecyclerView && list != home.recyclerView) {
                    ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
                }
            }
            idle();
            view = findText(home.getWindow().getDecorView(), text);
        }
        if (view == null) throw new AssertionError("nothing shows " + text + " in " + texts(home.getWindow().getDecorView()));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // A content description counts as well, so icons without text can be found.
        if (text.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            // Searched last child first, so the match drawn on top wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void collect(View view, List<View> out) {
        // Pre-order: each view comes before its descendants, and invisible views are included.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

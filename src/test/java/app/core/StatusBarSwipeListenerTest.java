/*
 * Feeds hand-built touch events to StatusBarSwipeListener over a RubberBandLayout and records,
 * through a stub HomeScreenController, whether a fast edge swipe opened search or the assistant.
 * The stub reports the mutable target field as the home target, so a test can move between the
 * search page and home between flings. HOME_SEARCH is switched on in the default shared
 * preferences where a test needs it.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import dralalio.launcher.ui.RubberBandLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What a fast swipe from the top or bottom edge of the home screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusBarSwipeListenerTest {
    /**
     * Each open the stub was asked for, in order; the tests compare the whole list.
     */
    private final List<String> opened = new ArrayList<>();
    private HomeTarget target = HomeTarget.SEARCH;
    private SharedPreferences preferences;
    private StatusBarSwipeListener listener;
    private RubberBandLayout layout;

    @Before
    public void setUp() {
        Context context = ApplicationProvider.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        layout = new RubberBandLayout(context, null);
        listener = new StatusBarSwipeListener(context, new ShellStatusController(context), layout,
                new HomeScreenController() {
                    @Override public HomeTarget getHomeTarget() { return target; }
                    @Override public void openSearch() { opened.add("search"); }
                    @Override public void openAssistant() { opened.add("assistant"); }
                }, preferences);
    }

    /**
     * No ACTION_DOWN is sent: a MOVE at the edge comes first, then onSwipeStart, four MOVEs 150 px
     * and 10 ms apart and an UP at 50 ms. From the top y runs 5 to 755, from the bottom 1500 to
     * 750, about 15 px per ms.
     */
    private void fling(boolean fromTop) {
        long downTime = SystemClock.uptimeMillis();
        float y = fromTop ? 5 : 1500, step = fromTop ? 150 : -150;
        listener.onTouch(layout, MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, 100, y, 0));
        listener.onSwipeStart(fromTop);
        for (int i = 1; i <= 4; i++) {
            listener.onTouch(layout, MotionEvent.obtain(downTime, downTime + 10 * i, MotionEvent.ACTION_MOVE, 100, y + step * i, 0));
        }
        listener.onTouch(layout, MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 100, y + step * 5, 0));
    }

    @Test
    public void downFromTopOpensSearchOnlyWithHomeSearchOnTheSearchPage() {
        fling(true);
        assertEquals(List.of(), opened);   // HOME_SEARCH off: the shade is expanded instead
        preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit();
        fling(true);
        assertEquals(List.of("search"), opened);
        // With the target switched to HOME, the same down-fling opens nothing more.
        target = HomeTarget.HOME;
        fling(true);
        assertEquals(List.of("search"), opened);
    }

    @Test
    public void upFromBottomOpensTheAssistantOnlyOnHome() {
        preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit();
        // On the search target an up-fling opens nothing, even with HOME_SEARCH on.
        fling(false);
        assertEquals(List.of(), opened);
        target = HomeTarget.HOME;
        fling(false);
        assertEquals(List.of("assistant"), opened);
    }
}

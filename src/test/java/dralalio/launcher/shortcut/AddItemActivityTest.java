/*
 * Sends pin-shortcut requests to AddItemActivity the way the system hands them over, and checks
 * accept, cancel, error and dialog handling. Each start builds the activity from a confirm-pin
 * intent whose extra wraps a StartHost.PinRequest. The request stays in a field, so a test can
 * read what was accepted or mark the request invalid. The previous activity is kept as well, so
 * that a finished one can be destroyed before the next start. The looper is paused, so each step
 * idles it after acting.
 */
package dralalio.launcher.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import app.core.ConfirmableAction;
import app.core.DialogModel;
import app.core.DialogOrigin;
import app.core.ShortcutRecord;
import dralalio.launcher.R;
import dralalio.launcher.StartHost;
import dralalio.launcher.dialog.DialogManager;
import java.util.List;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Pin requests of other apps, as the system hands them to AddItemActivity. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AddItemActivityTest {
    /**
     * The tests expect this request to preview as Compose and to be stored with the shortcut id
     * compose.
     */
    private static final String SHORTCUT = "shortcut:com.example.mail:compose:Compose";

    /**
     * The latest request, checked for acceptance or made invalid by the tests.
     */
    private StartHost.PinRequest request;
    /**
     * Controller of the most recent start, kept so the next start can destroy it once it is
     * finishing.
     */
    private ActivityController<AddItemActivity> last;

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    private AddItemActivity start(Parcelable extra) {
        // Android destroys a finished activity before the next one starts; Robolectric does not.
        if (last != null && last.get().isFinishing()) last.pause().stop().destroy();
        Intent intent = new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT);
        // A null extra leaves the intent with no pin request, which the error test uses.
        if (extra != null) intent.putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, extra);
        last = Robolectric.buildActivity(AddItemActivity.class, intent).setup();
        idle();
        return last.get();
    }

    private AddItemActivity startPin(String spec) {
        request = new StartHost.PinRequest(spec);
        return start(StartHost.pinRequest(request));
    }

    private static void idle() {
        // Runs all work queued on the paused main looper, such as the sheet showing or its
        // buttons' effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okAcceptsTheShortcutStoresItForHomeAndGoesHome() throws Exception {
        AddItemActivity activity = startPin(SHORTCUT);
        View preview = activity.findViewById(R.id.content_view_container);
        assertEquals("Compose", ((TextView) preview.findViewById(R.id.content_text_view)).getText().toString());

        activity.findViewById(R.id.button_positive).performClick();
        idle();
        assertNotNull(request.accepted);
        // Accepting also launches the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        List<Object> stored = activity.appComponent.itemInfoCache.storedItems;
        // Storing happens off the main thread, so this polls for up to about five seconds before
        // reading the first item.
        for (int i = 0; i < 100 && stored.isEmpty(); i++) Thread.sleep(50);
        assertEquals("compose", ((ShortcutRecord) stored.get(0)).shortcutId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOrBackFinishesWithoutAccepting() {
        AddItemActivity activity = startPin(SHORTCUT);
        activity.findViewById(R.id.button_negative).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(request.accepted);
        // Cancelling starts no activity, so nothing goes home.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.appComponent.itemInfoCache.storedItems.isEmpty());

        activity = startPin(SHORTCUT);
        activity.onBackPressed();
        idle();
        // Back closes the pin dialog, so no dialog is current afterwards.
        assertNull(activity.appComponent.dialogManager.currentDialog());
        assertTrue(activity.isFinishing());
        assertNull(request.accepted);
    }

    @Test
    public void anInvalidRequestAnotherTypeOrNoneShowsTheError() {
        // A request gone invalid while the sheet was up is not accepted.
        AddItemActivity activity = startPin(SHORTCUT);
        // Marked invalid only after the sheet is up, so OK is pressed on a request that has gone
        // stale.
        request.valid = false;
        activity.findViewById(R.id.button_positive).performClick();
        idle();
        assertNull(request.accepted);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // A pin request built with another type than the shortcut one is refused as soon as the
        // activity starts.
        assertTrue(start(new LauncherApps.PinItemRequest(new StartHost.PinRequest(SHORTCUT), 3)).isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An intent without a pin request is refused the same way.
        assertTrue(start(null).isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneDialogAtATimeDismissedByOwnerAndBackClosesTheTopSheetFirst() {
        AddItemActivity activity = startPin(SHORTCUT);
        DialogManager manager = activity.appComponent.dialogManager;
        DialogModel pin = manager.currentDialog();
        // The pin sheet belongs to the add-item scope, so the dismiss with the home scope below
        // leaves it up.
        assertEquals(DialogOrigin.ADD_ITEM, pin.scope);
        // Another owner's dismiss leaves the dialog up.
        assertFalse(manager.tryDismiss(null, false, DialogOrigin.HOME));

        // A show puts the new dialog up and keeps the pin dialog for when it goes.
        manager.showDialog(confirm(activity), false, DialogOrigin.ADD_ITEM);
        // The confirm dialog goes on top without forcing, so the pin dialog is kept behind it.
        idle();

        // Back closes the top sheet and the kept one comes back.
        activity.onBackPressed();
        idle();
        assertSame(pin, manager.currentDialog());
        // The restored pin dialog still has its views in the content root.
        assertTrue(activity.getContentRoot().getChildCount() > 0);
        // A forced show drops the pin dialog: back closes the new one and nothing is left.
        ConfirmableAction other = confirm(activity);
        // The forced show replaces the pin dialog instead of stacking on it, so one back then
        // leaves no dialog.
        manager.showDialog(other, true, DialogOrigin.ADD_ITEM);
        idle();
        assertSame(other, manager.currentDialog());
        activity.onBackPressed();
        idle();
        assertNull(manager.currentDialog());
        assertNull(request.accepted);
    }

    private static ConfirmableAction confirm(AddItemActivity activity) {
        // The builder lambda comes from Kotlin and must return Unit, hence the Unit.INSTANCE.
        return new ConfirmableAction(activity, true, builder -> {
            builder.setTitle(R.string.button_okay);
            return Unit.INSTANCE;
        });
    }
}

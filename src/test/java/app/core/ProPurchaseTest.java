/*
 * Robolectric tests of the Pro purchase paths: the settings row, the home screen's promotion card
 * and the billing commands. Each checks which dialog the app's dialog manager shows and that the
 * billing status does not report Pro. Static helpers from PurchaseVerifierTest and HomeTests
 * locate views by text, click them and run the paused main looper. title reads the current
 * dialog's title, and clickRow climbs from a text to its clickable row. A @Before step clears
 * AndroidX's cached view-model factory and an @After step stops Koin, so each test runs with its
 * own application.
 */
package app.core;

import static app.core.PurchaseVerifierTest.click;
import static app.core.PurchaseVerifierTest.find;
import static dralalio.launcher.HomeTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.settings.SettingsActivity;
import dralalio.launcher.ui.HomeActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Buying Pro as a user without Pro, with Play Billing's real client, which has no Play here. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProPurchaseTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final ScrollbarHost app = LauncherApplication.get(context);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** AndroidX keeps the first Application's view-model factory for the process; each test has its own Application. */
    @org.junit.Before
    public void forgetEarlierApplication() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    /** The settings Pro row opens the sheet with the remote offer's countdown; buying ends in the Play services error. */
    @Test
    public void proRowOpensTheSheetWithTheOfferAndBuyingShowsThePlayServicesError() throws Exception {
        // 90,000,000 ms is 25 hours, so the countdown reads 25:00:00 if no second has passed and
        // 24:59:xx once one has, which is why the pattern takes 24 or 25. commit writes it before
        // the activity starts.
        context.getSharedPreferences(AnalyticsService.STORE, 0).edit()
                .putString("offer_end_time", String.valueOf(System.currentTimeMillis() + 90_000_000L)).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        View window = settings.getWindow().getDecorView();
        clickRow(window, context.getString(R.string.pro_title_upgrade));
        TextView offer = null;
        // Up to 250 polls 20 ms apart; the view is looked up again each turn until it exists and
        // shows text.
        for (int i = 0; i < 250 && (offer == null || offer.getText().length() == 0); i++) {
            Thread.sleep(20);
            idle();
            offer = window.findViewById(R.id.offer_text_view);
        }
        assertTrue(offer.getText().toString(), offer.getText().toString().matches("Offer ends in 2[45]:\\d\\d:\\d\\d"));

        click(window, context.getString(R.string.purchase_pro_button));
        // Up to 50 polls for the dialog title to become the unavailable one, since the purchase
        // goes through the real billing client.
        for (int i = 0; i < 50 && !title().equals(context.getString(R.string.pro_purchase_unavailable)); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(context.getString(R.string.pro_purchase_unavailable), title());
        assertTrue(find(window, context.getString(R.string.error_no_play_services)) != null);
        // After the failed purchase the status still reports no Pro.
        assertFalse(app.billingInfo.getStatus().isPro);
    }

    /** The promotion card that /onboarding brings opens the pro sheet and stays dismissed. */
    @Test
    public void promotionCardOpensTheProSheetAndIsDismissed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The bit 4L set here is the one read back from ONBOARDING_FLAGS at the end.
        app.onboardingManager.setFlag(4L, true);   // dismissed before; /onboarding brings the cards back
        new Onboarding(app, true);
        // Scrolls to the top so the card's row is laid out and can be found by its text.
        home.recyclerView.scrollToPosition(0);
        idle();
        String promotion = context.getString(R.string.pro_message_upgrade);
        clickRow(home.recyclerView, promotion);
        assertEquals(context.getString(R.string.pro_title_upgrade), title());
        // After the tap the card's text is gone from the list and bit 4 is set in the stored
        // flags.
        assertNull(find(home.recyclerView, promotion));
        assertEquals(4L, prefs.getLong("dralalio.launcher.key.ONBOARDING_FLAGS", 0) & 4L);
    }

    /** The purchase commands answer without Play, and neither they nor the debug switch unlock Pro. */
    @Test
    public void purchaseCommandsAnswerWithoutPlayAndProStaysLocked() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        FeatureManager billing = app.billingInfo;
        // runBlocking passes each suspend function the continuation done, so each command finishes
        // before the next starts.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> billing.refreshPurchases(done));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> billing.restorePurchases(done));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> billing.ignorePurchases(false, done));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> billing.ignorePurchases(true, done));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> billing.showOrders(home, done));
        idle();
        // showOrders runs last, so its dialog is the one left showing.
        assertEquals(context.getString(R.string.dialog_debug_order_id), title());
        billing.setDebugPro(true);
        // Even with the debug switch on, updating the status with null and UNKNOWN leaves Pro off.
        billing.updateStatus(null, CoroutineScopeProvider.UNKNOWN);
        assertFalse(billing.getStatus().isPro);
    }

    private String title() {
        DialogModel dialog = app.dialogManager.currentDialog();
        // A dialog other than a ConfirmableAction, or none, gives the empty string, which never
        // equals an expected title.
        return dialog instanceof ConfirmableAction ? ((ConfirmableAction) dialog).title.toString() : "";
    }

    /** A tap on the list row that shows the text. */
    private static void clickRow(View root, String text) {
        View row = find(root, text);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        idle();
    }
}

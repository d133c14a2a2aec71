/*
 * Checks purchase verification with an RSA key pair generated before each test. The Config shadow
 * makes KeyMaterial's toString return TestKeyMaterial.key, which keys() sets to the pair's public
 * key and stopKoin empties again. keys() also stores an install id, and the tokens are JWTs signed
 * by the pair that name a device id built from that install id and ANDROID_ID. One test calls
 * PurchaseVerifier directly with Purchase objects made by purchase(); the other feeds a Play
 * billing purchase through the app's billing info and follows the failure dialog to the mail it
 * offers.
 */
package app.core;

import static dralalio.launcher.HomeTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;

/**
 * The purchase check. The program holds no key, so each test signs with a key of its own
 * that only this test's KeyMaterial answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = PurchaseVerifierTest.TestKeyMaterial.class)
public class PurchaseVerifierTest {
    /**
     * Purchase states handed to purchase(); 0 is used below as a state that is neither.
     */
    private static final int PURCHASED = 1, PENDING = 2;

    private final Context context = ApplicationProvider.getApplicationContext();
    private final ScrollbarHost app = LauncherApplication.get(context);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Generated in keys() before each test; its private key signs the tokens the verifier is
     * expected to accept.
     */
    private KeyPair backend;
    /**
     * The device id a valid token must name: the stored install id followed by the device's
     * ANDROID_ID.
     */
    private String device;

    /** This test's key in place of the key material the program lacks. */
    @Implements(KeyMaterial.class)
    public static class TestKeyMaterial {
        /**
         * Read on each KeyMaterial.toString call, so a test can change it midway, as the first
         * test does by emptying it.
         */
        static String key = "";

        @Implementation
        public String toString() {
            return key;
        }
    }

    @Before
    public void keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        backend = generator.generateKeyPair();
        // The public key reaches TestKeyMaterial as Base64 of its X.509 encoding, without line
        // breaks.
        TestKeyMaterial.key = Base64.encodeToString(backend.getPublic().getEncoded(), Base64.NO_WRAP);
        // The install id is written under the program's preference key; device below appends
        // ANDROID_ID to the same value.
        prefs.edit().putString("dralalio.launcher.key.srk3hJ8LmM", "install-1").commit();
        device = "install-1" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @After
    public void stopKoin() {
        // Emptied so that no later test verifies against this test's pair.
        TestKeyMaterial.key = "";
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void onlyAPurchasedSignedPurchaseWithThisDevicesTokenOfAKnownProductCounts() throws Exception {
        // Tokens run out an hour from now unless stated; the expired one ran out three hours ago.
        long hour = 3_600_000L, now = System.currentTimeMillis();
        String good = token(backend.getPrivate(), device, now + hour);
        // Each purchase below differs from valid in one thing: state 0 or PENDING, an unsigned
        // purchase, a token for install-2, a token from another key, the product pro_lifetime, or
        // an expired token.
        Purchase valid = purchase("pro", good, PURCHASED, true);
        Purchase unpurchased = purchase("pro", good, 0, true);
        Purchase pending = purchase("pro", good, PENDING, true);
        Purchase badSignature = purchase("pro", good, PURCHASED, false);
        Purchase otherDevice = purchase("pro", token(backend.getPrivate(), "install-2", now + hour), PURCHASED, true);
        KeyPair forger = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Purchase forged = purchase("pro", token(forger.getPrivate(), device, now + hour), PURCHASED, true);
        Purchase unknown = purchase("pro_lifetime", good, PURCHASED, true);
        Purchase expired = purchase("pro", token(backend.getPrivate(), device, now - 3 * hour), PURCHASED, true);

        PurchaseVerifier.PurchaseResult result = PurchaseVerifier.INSTANCE.verifyPurchases(app.billingInfo, app,
                List.of(valid, unpurchased, pending, badSignature, otherDevice, forged, unknown, expired), false);
        assertEquals(List.of(valid), result.validPurchases);
        // Only the wrong device, the forged token and the unknown product are rejected, in input
        // order; the unpurchased, pending, unsigned and expired purchases appear in neither list.
        assertEquals(List.of(otherDevice, forged, unknown), result.rejectedPurchases);

        // Without a key nothing verifies, as in the program itself.
        TestKeyMaterial.key = "";
        // With an empty key the same valid purchase ends up among the rejected ones.
        result = PurchaseVerifier.INSTANCE.verifyPurchases(app.billingInfo, app, List.of(valid), false);
        assertEquals(List.of(), result.validPurchases);
        assertEquals(List.of(valid), result.rejectedPurchases);
    }

    /** Buying Pro's error path: a purchase Play reports that fails the check offers the failure mail. */
    @Test
    public void aPurchaseThatFailsTheCheckOffersTheFailureMailAndProStaysOff() throws Exception {
        // HomeActivity is built and resumed directly, then the main looper runs once; the activity
        // is what starts the mail intent later.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // The token names install-2 instead of this device, so the verifier's device check fails
        // on it.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"pro\",\"purchaseState\":0,\"purchaseTime\":1,\"purchaseToken\":\""
                + token(backend.getPrivate(), "install-2", System.currentTimeMillis() + 3_600_000L) + "\"}";
        // Play's signature over the JSON is SHA1withRSA made with the same backend key that
        // TestKeyMaterial answers.
        Signature play = Signature.getInstance("SHA1withRSA");
        play.initSign(backend.getPrivate());
        play.update(json.getBytes(StandardCharsets.UTF_8));
        List<com.android.billingclient.api.Purchase> reported = new ArrayList<>();
        reported.add(new com.android.billingclient.api.Purchase(json, Base64.encodeToString(play.sign(), Base64.NO_WRAP)));
        // Delivered as Play reports it: an OK result with the one purchase.
        app.billingInfo.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), reported);
        // Polls at most 50 times, 20 ms apart (about a second), running the main looper each time,
        // until the failure dialog is current; the cast below fails if it never appears.
        for (int i = 0; i < 50 && !(app.dialogManager.currentDialog() instanceof ConfirmableAction); i++) {
            Thread.sleep(20);
            idle();
        }
        ConfirmableAction failed = (ConfirmableAction) app.dialogManager.currentDialog();
        assertEquals(context.getString(R.string.purchase_failed_title), failed.title.toString());
        // The mail button must start an ACTION_SENDTO intent whose text includes the order id
        // GPA.1 and UNKNOWN.
        click(home.getWindow().getDecorView(), context.getString(R.string.purchase_failed_mail));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("GPA.1") && text.contains("1.3.5") && text.contains("UNKNOWN"));
        // The rejected purchase leaves the billing status without Pro.
        assertFalse(app.billingInfo.getStatus().isPro);
    }

    /**
     * The order id is GPA. plus product and state, e.g. GPA.pro1 for a purchased pro; the purchase
     * time is 1, and of the flags only signed varies.
     */
    private static Purchase purchase(String product, String token, int state, boolean signed) {
        return new Purchase(product, token, "GPA." + product + state, 1L, state, false, signed, false);
    }

    /** A JWT as the backend issues it: its device id, issuer and expiry, signed SHA512withRSA. */
    private static String token(PrivateKey key, String did, long expiresMillis) throws Exception {
        // The header names RS512; the payload holds did, a fixed iss and exp in whole seconds, so
        // 7_200_000 ms gives exp 7200.
        String header = base64Url("{\"alg\":\"RS512\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = base64Url(("{\"did\":\"" + did + "\",\"iss\":\"launcher-backend\",\"exp\":"
                + expiresMillis / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA512withRSA");
        signature.initSign(key);
        // The signature covers the text header.payload, and the token is that text with the
        // Base64url signature added after a second dot.
        signature.update((header + "." + payload).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + base64Url(signature.sign());
    }

    private static String base64Url(byte[] bytes) {
        // JWT segments are Base64url with no padding or line breaks: '-' and '_' replace '+' and
        // '/', and '=' is dropped.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Taps the shown view with the text. */
    static void click(View view, String text) {
        // Throws AssertionError naming the text when no visible view shows it; after the click the
        // main looper runs once.
        View found = find(view, text);
        if (found == null) throw new AssertionError("nothing shows " + text);
        found.performClick();
        idle();
    }

    static View find(View view, String text) {
        // An invisible view hides its whole subtree, so nothing under it is found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the text with the view's CharSequence whatever its class, spanned
        // text included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so when two views show the same text the one
            // drawn later, on top, wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

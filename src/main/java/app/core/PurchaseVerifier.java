/*
 * Sorts a list of purchases into valid and rejected ones. verifyPurchases drops purchases that are
 * not purchased, are pending, have a bad signature, are revoked or have no token. Unless overrides
 * are allowed, it then parses each token as a SignedToken and verifies it against a KeyInfo that
 * DeviceKeyLoader builds lazily from an RSA public key and a device identifier. Tokens that fail
 * verification are rejected and expired ones are dropped, and the remaining purchases are accepted
 * only if the FeatureManager knows their product id.
 */
package app.core;

import dralalio.launcher.util.DIDException;
import dralalio.launcher.util.SIException;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.auth0.android.jwt.DecodeException;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton that checks purchases: each purchase token is verified as a signed token bound to
 * this device, and its product must be known. Purchases whose token cannot be verified or whose
 * product is unknown are rejected.
 */
public final class PurchaseVerifier {

    public static final PurchaseVerifier INSTANCE = new PurchaseVerifier();

    public PurchaseResult verifyPurchases(
        final FeatureManager featureManager,
        final AppDependencies appDependencies,
        final List<Purchase> purchases,
        final boolean allowOverridePurchases) {
        Intrinsics.stringPlus("verifyPurchases: ", purchases);
        final List<Catalog.Entry> entries = Catalog.entries;
        // The KeyInfo is wrapped in a Lazy, so DeviceKeyLoader runs only when getValue is first
        // called; that happens only on the token-check path, which is skipped for every purchase
        // when allowOverridePurchases is true.
        final Lazy deviceKeyLazy = CoroutineLauncher.lazy(
            3,
            new DeviceKeyLoader(appDependencies));

        // Purchases dropped by the state, token or expiry checks land in neither list, so
        // validPurchases plus rejectedPurchases can be shorter than purchases.
        final List<Purchase> validPurchases = new ArrayList<Purchase>(purchases.size());
        final List<Purchase> rejectedPurchases = new ArrayList<Purchase>(0);

        for (int index = 0; index < purchases.size(); index++) {
            final Purchase purchase = purchases.get(index);
            //noinspection ConstantValue
            if (!purchase.isPurchased() || purchase.isPending() || !purchase.isSignatureValid() || purchase.isRevoked()) {
                // Any of these four states drops the purchase from both lists instead of rejecting
                // it.
                continue;
            }
            final String purchaseToken = purchase.purchaseToken;
            if (purchaseToken == null) {
                // A missing token also drops the purchase, since there is nothing to verify.
                continue;
            }

            // With allowOverridePurchases set, token verification is bypassed and only the product
            // lookup below decides.
            if (!allowOverridePurchases) {
                boolean wasTampered = false;
                boolean isExpired = false;
                // Any exception from parsing, key loading or verification counts as tampering; the
                // expiry check, which passes 3600 to isExpired, runs only after verifyToken
                // returns normally.
                try {
                    final SignedToken signedToken = new SignedToken(purchaseToken);
                    GeocoderUtilsKt.verifyToken(signedToken, (KeyInfo) deviceKeyLazy.getValue());
                    if (signedToken.isExpired(3600L)) {
                        isExpired = true;
                    }
                } catch (final Exception exception) {
                    // Every exception sets wasTampered; these branches only decide logging:
                    // DecodeException and SIException are logged, and other exceptions are logged
                    // unless they are DIDException.
                    final boolean shouldLog = exception instanceof DecodeException || exception instanceof SIException;
                    if (shouldLog) {
                        ErrorLogger.log(exception, null);
                    } else if (!(exception instanceof DIDException)) {
                        ErrorLogger.log(exception, null);
                    }
                    wasTampered = true;
                }
                if (wasTampered) {
                    // A tampered purchase goes to rejectedPurchases, so the caller can see it,
                    // unlike the expired case below.
                    rejectedPurchases.add(purchase);
                    continue;
                }
                // Expired tokens are skipped without being rejected.
                if (isExpired) {
                    continue;
                }
            }

            // Purchases that pass the token stage, or skip it, must map to a known product through
            // findItem; an unknown id is both rejected and logged as an IllegalStateException.
            if (featureManager.findItem(purchase.productId) == null) {
                rejectedPurchases.add(purchase);
                ErrorLogger.log(new IllegalStateException("Unknown item"), null);
                continue;
            }
            validPurchases.add(purchase);
        }
        return new PurchaseResult(purchases, validPurchases, rejectedPurchases);
    }

    /**
     * Holds the untouched input next to the two outputs, so a caller can tell dropped purchases
     * from rejected ones by their absence from both lists.
     */
    public static final class PurchaseResult {

        public final List<Purchase> purchases;

        public final List<Purchase> validPurchases;

        public final List<Purchase> rejectedPurchases;

        public PurchaseResult(
            final List<Purchase> purchases,
            final List<Purchase> validPurchases,
            final List<Purchase> rejectedPurchases) {
            this.purchases = purchases;
            this.validPurchases = validPurchases;
            this.rejectedPurchases = rejectedPurchases;
        }
    }

    /**
     * Builds the KeyInfo used to verify tokens: an RSA public key decoded from KeyMaterial plus a
     * device identifier made from a stored random UUID followed by the ANDROID_ID.
     */
    public static final class DeviceKeyLoader extends Lambda implements Producer {

        public final AppDependencies dependencies;

        public DeviceKeyLoader(final AppDependencies depencencies) {
            super(0);
            this.dependencies = depencencies;
        }

        @Override
        public Object get() {
            try {
                final Context context = dependencies.context;
                final SharedPreferences sharedPreferences = dependencies.preferences;

                // The key text comes from KeyMaterial's toString, is Base64-decoded and parsed as
                // an X.509 public key; a missing RSA algorithm becomes a RuntimeException and a
                // malformed key an IOException.
                final KeyMaterial keyMaterial = new KeyMaterial();
                final String publicKeyPem = keyMaterial.toString();
                final PublicKey publicKey;
                try {
                    final byte[] decodedKey = Base64.decode(publicKeyPem, Base64.DEFAULT);
                    final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
                } catch (final NoSuchAlgorithmException exception) {
                    throw new RuntimeException(exception);
                } catch (final InvalidKeySpecException exception) {
                    throw new IOException("Invalid key specification: " + exception);
                }

                // Read account identifier from storage.
                final String storageIdentifierKey = "dralalio.launcher.key.srk3hJ8LmM";
                String accountIdentifier = sharedPreferences.getString(storageIdentifierKey, null);
                // On first use a random UUID is stored with apply, which writes asynchronously;
                // later calls read it back, so the identifier stays the same until the preferences
                // are cleared.
                if (accountIdentifier == null) {
                    accountIdentifier = UUID.randomUUID().toString();
                    final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putString(storageIdentifierKey, accountIdentifier);
                    sharedPreferencesEditor.apply();
                }

                //noinspection HardwareIds
                final String androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Plain concatenation with no separator: a UUID ending in "ab" and an ANDROID_ID
                // of "12" give an identifier ending in "ab12"; a null ANDROID_ID would append the
                // text "null".
                final String deviceIdentifier = accountIdentifier + androidId;
                return new KeyInfo(publicKey, deviceIdentifier);
            } catch (final Throwable throwable) {
                // get declares no checked exceptions, so the IOException above reaches the
                // getValue call in verifyPurchases unchanged, where the catch marks that purchase
                // as tampered.
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            // The cast to T is erased, so no cast check happens at run time; the RuntimeException
            // return type only lets callers write throw rethrow(...).
            throw (T) thrown;
        }
    }

}

/*
 * Static helpers that mostly work only on their arguments: color mixing in linear light,
 * little-endian byte reads, clamping, file hashing, status-transition checks, calendar arithmetic,
 * signed-token checks, locale, permission and intent setup, Play purchase JSON reading, address
 * naming and Room dispatcher lookup. interpolateColor relies on srgbToLinear and linearToSrgb,
 * readLittleEndianUInt builds on readLittleEndianUShort, the two product-id readers share
 * parsePurchaseJson, and addTaskFlagsOptional delegates to addTaskFlags. The Room dispatcher
 * getters cache their result in each database's field map. setAppLocale changes the process
 * default locale as well as the given Resources.
 */
package app.core;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.util.DIDException;
import dralalio.launcher.util.SIException;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseAccess;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function1;
import kotlin.collections.ArraysKt;
import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public class GeocoderUtilsKt {

    public static ScrollbarHost appServices;

    public static final float getDisplayDensity(Context context) {
        // Scale factor from dp to pixels; for example, 2.0 means one dp covers two pixels.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Alpha is mixed as a plain 0..1 fraction, while red, green and blue are converted to linear
     * light, mixed there, and encoded back. Mixing this way keeps a blend of two colors from
     * coming out darker than mixing the gamma-encoded bytes would. Each channel is rounded back to
     * 0..255 and packed as ARGB.
     */
    public static int interpolateColor(float fraction, int startValue, int endValue) {
        // Identical colors skip the conversions, so the exact input int is returned with no
        // rounding drift.
        if (startValue == endValue) {
            return startValue;
        }

        int startAlpha = (startValue >> 24) & 0xFF;
        int startRed = (startValue >> 16) & 0xFF;
        int startGreen = (startValue >> 8) & 0xFF;
        int startBlue = startValue & 0xFF;
        int endAlpha = (endValue >> 24) & 0xFF;
        int endRed = (endValue >> 16) & 0xFF;
        int endGreen = (endValue >> 8) & 0xFF;
        int endBlue = endValue & 0xFF;

        float startAlphaFloat = (float) startAlpha / 255.0f;
        int finalAlpha = Math.round((Interpolation.interpolate(
                (float) endAlpha / 255.0f,
                startAlphaFloat,
                fraction,
                startAlphaFloat)) * 255.0f);

        float startRedFloat = srgbToLinear(((float) startRed / 255.0f));
        float startGreenFloat = srgbToLinear(((float) startGreen / 255.0f));
        float startBlueFloat = srgbToLinear(((float) startBlue / 255.0f));
        float endRedFloat = srgbToLinear(((float) endRed / 255.0f));
        float endGreenFloat = srgbToLinear(((float) endGreen / 255.0f));
        float endBlueFloat = srgbToLinear(((float) endBlue / 255.0f));

        float redMixed = Interpolation.interpolate(endRedFloat, startRedFloat, fraction, startRedFloat);
        float greenMixed = Interpolation.interpolate(endGreenFloat, startGreenFloat, fraction, startGreenFloat);
        float blueMixed = Interpolation.interpolate(endBlueFloat, startBlueFloat, fraction, startBlueFloat);

        int finalRed = Math.round(linearToSrgb(redMixed) * 255.0f);
        int finalGreen = Math.round(linearToSrgb(greenMixed) * 255.0f);
        int finalBlue = Math.round(linearToSrgb(blueMixed) * 255.0f);

        return finalAlpha << 24 | finalRed << 16 | finalGreen << 8 | finalBlue;
    }

    /**
     * The sRGB decoding curve takes an encoded 0..1 channel to linear intensity. Values at or
     * below 0.04045 lie on the straight segment and are divided by 12.92. Larger values use the
     * 2.4 power curve.
     */
    public static float srgbToLinear(float srgb) {
        if (srgb <= 0.04045f) {
            return srgb / 12.92f;
        } else {
            return (float) Math.pow((srgb + 0.055f) / 1.055f, 2.4f);
        }
    }

    /**
     * Inverse of srgbToLinear. For example, linear 0.5 becomes about 0.735, which interpolateColor
     * scales to 188.
     */
    public static float linearToSrgb(float linear) {
        if (linear <= 0.0031308f) {
            return linear * 12.92f;
        } else {
            return (float) ((1.055f * Math.pow(linear, 1.0f / 2.4f)) - 0.055f);
        }
    }

    // callMask bits select which format arguments are loaded from their resource ids
    public static String getStringWithArgs(Context context, int formatResId, int firstArgResId, int secondArgResId,
                                           CharSequence firstArg, CharSequence secondArg, int callMask) {
        // Bit 8 loads the first argument from a resource, using id 0 instead of firstArgResId when
        // bit 2 is set. Bit 0x10 loads the second argument, with bit 4 likewise replacing its id
        // by 0. Unset bits pass the CharSequence arguments through.
        int secondResId = (callMask & 4) != 0 ? 0 : secondArgResId;
        return context.getString(formatResId,
                (callMask & 8) != 0 ? context.getString((callMask & 2) != 0 ? 0 : firstArgResId) : firstArg,
                (callMask & 0x10) != 0 ? context.getString(secondResId) : secondArg);
    }

    public static void showUnknownError(Throwable error, Context context, String tag,
                                            int level) {
        // Shows a short generic error toast, so the caller must be on a thread that can show one,
        // then hands the throwable to ErrorLogger with no extra message.
        Toast.makeText(context, context.getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        ErrorLogger.log(error, null);
    }

    public static void logError(Throwable error, String tag,
                                    int level) {
        ErrorLogger.log(error, null);
    }

    public static void logStackTrace(Throwable error, String tag,
                                         int level) {
        error.toString();
        ArraysKt.joinToString(error.getStackTrace(), "\n", "", "", -1, "...", null);
        List<AppListRepository.AppListSnapshot> snapshots = AppListRepository.snapshots;
    }

    /**
     * Reads four bytes starting at offset, so offset + 3 must be inside the array. For bytes 01 02
     * 03 04, lo is 0x0201, hi is 0x0403 and the result is 0x04030201.
     */
    public static long readLittleEndianUInt(byte[] arr, int offset) {
        int lo = readLittleEndianUShort(arr, offset);
        int hi = readLittleEndianUShort(arr, offset + 2);
        // hi << 16 is computed as an int and turns negative once hi reaches 0x8000. The mask after
        // widening drops the sign extension, so the result stays in 0..4294967295.
        return (long) (hi << 16 | lo) & 0xFFFFFFFFL;
    }

    public static int readLittleEndianUShort(byte[] arr, int offset) {
        // Masking with 255 turns signed Java bytes into 0..255 before they are combined.
        int lo = arr[offset] & 255;
        int hi = arr[offset + 1] & 255;
        return (hi << 8) | lo;
    }

    /**
     * Only fills info.hintText. It walks up the ancestors that are Views and stops at the first
     * HintProvider. It does nothing when there is no connection or a hint is already set. The
     * connection is returned unchanged in every case.
     */
    public static InputConnection applyHintFromParent(InputConnection base, EditorInfo info, View view) {
        if (base != null && info.hintText == null) {
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                if (parent instanceof HintProvider) {
                    info.hintText = ((HintProvider) parent).getHint();
                    return base;
                }
                parent = parent.getParent();
            }
            return base;
        }
        return base;
    }

    public static float clampFloat(float v, float min, float max) {
        // A NaN v fails both comparisons and is returned as is.
        return v < min ? min : v > max ? max : v;
    }

    public static int clampInt(int v, int min, int max) {
        return v < min ? min : v > max ? max : v;
    }

    /**
     * All files are fed into one digest in list order, so the same files in another order give a
     * different hash, and an empty list hashes empty input. The result is Base64 with flags 11
     * (URL_SAFE, NO_WRAP, NO_PADDING).
     */
    public static String hashFiles(List<File> files)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];

        for (File file : files) {
            InputStream fis = new FileInputStream(file);

            try {
                int bytesRead;

                do {
                    bytesRead = fis.read(buffer);
                    // A read of zero bytes adds nothing. Only -1 ends the loop.
                    if (bytesRead > 0) {
                        digest.update(buffer, 0, bytesRead);
                    }
                } while (bytesRead != -1);
            } catch (Throwable exception) {
                // On a read failure the stream is closed before the original exception is
                // rethrown. A failure while closing is attached to it as suppressed, not thrown
                // instead.
                try {
                    fis.close();
                } catch (Throwable closeException) {
                    ExceptionsKt.addSuppressed(exception, closeException);
                }
                throw exception;
            }
            fis.close();
        }

        byte[] hashBytes = digest.digest();
        return Base64.encodeToString(hashBytes, 11);
    }

    /**
     * Writes the class name, an opening brace and the identity hash in hex, for example
     * Foo{1b6d3586. It writes the word null for a null object.
     */
    public static void appendObjectSummary(Object obj, StringBuilder builder) {
        if (obj == null) {
            builder.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name. The text after the last dot of the full
            // name is used instead, for example Foo$1 from com.x.Foo$1.
            if (simpleName.length() <= 0) {
                simpleName = obj.getClass().getName();
                int index = simpleName.lastIndexOf('.');
                if (index > 0) {
                    simpleName = simpleName.substring(index + 1);
                }
            }

            builder.append(simpleName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static boolean isRetryableStatus(int status) {
        return status == 5 || status == 6 || status == 4;
    }

    public static boolean isTransitionalStatus(int status) {
        return status == 2 || status == 7 || status == 3;
    }

    /**
     * Returns true when moving from current to proposed is not allowed. 5 may only stay at 5, 6
     * may only go to 6 or 5, and 4 may only stay at 4. 3 may not go to 2, 7, 1 or 8, and 2 may not
     * go to 1 or 8. Any other current status allows every proposal. For example, current 3 to
     * proposed 5 returns false.
     */
    public static boolean isInvalidTransition(int current,
                                                  int proposed) {
        if (current == 5) {
            if (proposed != 5) {
                return true;
            }

            current = 5;
        }

        return (current != 6 || proposed == 6 || proposed == 5)
                ? (current == 4 ? (proposed != 4) : (current == 3 ? (proposed == 2 || proposed == 7 || proposed == 1 || proposed == 8) : (current == 2 ? (proposed == 1 || proposed == 8) : false)))
                : true;
    }

    /**
     * Turns a Gregorian calendar date into its integer Julian day number, ignoring the time of
     * day. Fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH.
     */
    public static final int toJulianDay(Calendar calendar) {
        int year = calendar.get(1);
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        // Java integer division truncates toward zero, so a is -1 for January and February and 0
        // otherwise. Those two months are counted as the end of the previous year. For example,
        // 2000-01-01 gives 2483334 + 336 - 51 + 1 - 32075 = 2451545.
        int a = (month - 14) / 12;
        int term1 = (year + 4800 + a) * 1461 / 4;
        int term2 = (367 * (month - 2 - 12 * a)) / 12;
        int term3 = (3 * ((year + 4900 + a) / 100)) / 4;
        return term1 + term2 - term3 + day - 32075;
    }

    public static final void clearTimeOfDay(Calendar calendar) {
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the calendar is
        // moved to midnight of its own day.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
    }

    /**
     * Checks run in order: the did claim must equal keyInfo.did, then the issuer must be exactly
     * launcher-backend, then the RSA signature must verify. The first failure throws. On success
     * the same token object is returned.
     */
    public static final SignedToken verifyToken(SignedToken token, KeyInfo keyInfo)
            throws DIDException, SIException {
        JwtClaim didClaim = token.payload.claims.get("did");
        // A missing did claim is replaced by an EmptyJsonObject before its value is compared.
        if (!Intrinsics.areEqual((didClaim == null ? new EmptyJsonObject() : didClaim).getValue(), keyInfo.did)) {
            throw new DIDException();
        } else if (!Intrinsics.areEqual(token.payload.issuer, "launcher-backend")) {
            throw new SIException("issuer invalid.", null, 2);
        } else {
            String jwt = token.token;
            int idx = -1;

            // Position of the last '.', which separates the signed part from the signature
            for (int index = jwt.length() - 1; index >= 0; --index) {
                if (jwt.charAt(index) == '.') {
                    idx = index;
                    break;
                }
            }

            // A token with no dot at all has no signed part and is rejected.
            if (idx < 0) {
                throw new SIException("JWT invalid.", null, 2);
            } else {
                byte[] signDec;
                try {
                    // The signature is decoded with flags 11 (URL_SAFE, NO_WRAP, NO_PADDING),
                    // matching the unpadded URL-safe encoding used in JWTs.
                    signDec = Base64.decode(token.signature, 11);
                } catch (IllegalArgumentException e) {
                    throw new SIException("Received bytes didn't correspond to a valid Base64 encoded string.", e);
                }

                PublicKey publicKey = keyInfo.publicKey;
                String signedToken = token.token;

                boolean signatureOK;
                try {
                    // The signature covers everything before the last dot. For aaa.bbb.ccc, idx is
                    // 7 and the signed text is aaa.bbb.
                    String signedPart = signedToken.substring(0, idx);
                    byte[] data = signedPart.getBytes(Charsets.UTF_8);
                    Signature verifier = Signature.getInstance("SHA512withRSA");
                    verifier.initVerify(publicKey);
                    verifier.update(data);
                    signatureOK = verifier.verify(signDec);
                } catch (NoSuchAlgorithmException e) {
                    // A missing SHA512withRSA provider is a platform problem rather than a token
                    // problem, so it is rethrown unchecked instead of as SIException.
                    throw new RuntimeException(e);
                } catch (InvalidKeyException e) {
                    throw new SIException("Invalid key specification.", null, 2);
                } catch (SignatureException e) {
                    throw new SIException("Signature exception.", null, 2);
                }

                if (!signatureOK) {
                    throw new SIException("Signature verification failed.", null, 2);
                } else {
                    return token;
                }
            }
        }
    }

    public static final void setAppLocale(Resources resources,
                               Locale newLocale) {
        Configuration configuration = resources.getConfiguration();
        // The current primary locale is read from the LocaleList or from the older single locale
        // field, depending on AppConfig.USE_LOCALE_LIST.
        Locale currentLocale
                = AppConfig.USE_LOCALE_LIST ? configuration.getLocales().get(0) : configuration.locale;

        // Nothing is touched when the locale already matches. Otherwise both the JVM default and
        // the shared Resources configuration are changed for the whole process.
        if (!Intrinsics.areEqual(newLocale, currentLocale)) {
            Locale.setDefault(newLocale);
            configuration.setLocale(newLocale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static final void tintDrawable(Drawable drawable, int color) {
        drawable.setTintList(null);
        drawable.setTint(color);
    }

    /**
     * Returns 0 when granted, -1 when the permission is denied or no package can be found for the
     * uid, and -2 when the permission is granted but its app op is not allowed.
     */
    public static int checkAppOpPermission(Context context, String permissionName) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int permissionResult = context.checkPermission(permissionName, pid, uid);

        if (permissionResult == -1) {
            return -1;
        } else if (Build.VERSION.SDK_INT >= 23) {
            String opName = AppOpsManager.permissionToOp(permissionName);
            // A permission with no matching app op is decided by the permission check alone.
            if (opName == null) {
                return 0;
            } else {
                String actualPackageName = packageName;

                if (packageName == null) {
                    // With no package name, the first package sharing this uid is used for the app
                    // op check.
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return -1;
                    }

                    actualPackageName = packagesForUid[0];
                }

                AppOpsManager opsManager = context.getSystemService(AppOpsManager.class);
                // The NoThrow variant reports a mismatched package through its mode instead of
                // throwing. Any mode other than MODE_ALLOWED counts as denied.
                int op = opsManager.noteProxyOpNoThrow(opName, actualPackageName);
                return op != AppOpsManager.MODE_ALLOWED ? -2 : 0;
            }
        } else {
            return 0;
        }
    }

    public static final Intent addTaskFlags(Intent intent, boolean taskOnHome) {
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(268468224);
        if (taskOnHome) {
            // FLAG_ACTIVITY_TASK_ON_HOME
            intent.addFlags(16384);
        }

        // The same intent is changed and returned, so calls can be chained.
        return intent;
    }

    public static Intent addTaskFlagsOptional(Intent intent, boolean taskOnHome, int callMask) {
        // Bit 1 of callMask forces taskOnHome to true. Otherwise the argument is used as given.
        addTaskFlags(intent, (callMask & 1) != 0 ? true : taskOnHome);
        return intent;
    }

    public static final float celsiusToFahrenheit(float celsius) {
        // For example, 25 °C gives 77 °F.
        return 1.8F * celsius + 32.0F;
    }

    public static final IBinder getWindowToken(Activity activity) {
        // peekDecorView does not create the decor, so the token is null until the window has a
        // view attached.
        View v = activity.getWindow().peekDecorView();
        IBinder token = v != null ? v.getWindowToken() : null;
        return token;
    }

    public static final Intent withSettingsFragment(Intent intent,
                                                        String fragmentClass) {
        Bundle args = new Bundle();
        // The same value goes both into the args bundle and in as a direct extra, so a receiver
        // that reads either place finds it.
        args.putString(":settings:fragment_args_key", fragmentClass);
        intent.putExtra(":settings:fragment_args_key", fragmentClass);
        intent.putExtra(":settings:show_fragment_args", args);
        return intent;
    }

    /**
     * Prefers the productIds array and falls back to the single productId field. Only the first
     * collected id is returned. If productIds exists but is not an array, nothing is collected and
     * productId is not consulted.
     */
    public static final String getProductIdFromHistory(PurchaseHistoryRecord record) {
        List<String> productIds = new ArrayList<>();
        JSONObject json = parsePurchaseJson(record.getOriginalJson());
        if (json.has("productIds")) {
            JSONArray productIdsJsonArray = json.optJSONArray("productIds");
            if (productIdsJsonArray != null) {
                for (int index = 0; index < productIdsJsonArray.length(); ++index) {
                    productIds.add(productIdsJsonArray.optString(index));
                }
            }
        } else if (json.has("productId")) {
            productIds.add(json.optString("productId"));
        }

        return (String) ListUtils.firstOrNull(productIds);
    }

    /**
     * Same lookup as getProductIdFromHistory, applied to a Purchase's JSON.
     */
    public static final String getProductIdFromPurchase(Purchase purchase) {
        List<String> productIds = new ArrayList<>();
        JSONObject json = parsePurchaseJson(purchase.getOriginalJson());
        if (json.has("productIds")) {
            JSONArray productIdsJsonArray = json.optJSONArray("productIds");
            if (productIdsJsonArray != null) {
                for (int index = 0; index < productIdsJsonArray.length(); ++index) {
                    productIds.add(productIdsJsonArray.optString(index));
                }
            }
        } else if (json.has("productId")) {
            productIds.add(json.optString("productId"));
        }

        return (String) ListUtils.firstOrNull(productIds);
    }

    /**
     * The JSON Play sent for a purchase or history record, which the billing library also keeps
     * parsed. It was parsed once when the record was made, so it cannot fail here.
     */
    private static JSONObject parsePurchaseJson(String originalJson) {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Falls back from the most specific place name to the broadest: locality, sub-locality,
     * feature name, thoroughfare, sub-admin area, admin area, then the first address line. The
     * result can still be null.
     */
    public static final String getBestAddressName(Address address) {
        String placeName = address.getLocality();
        if (placeName == null) {
            String subLocality = address.getSubLocality();
            placeName = subLocality != null ? subLocality : address.getFeatureName();
        }

        if (placeName == null) {
            String thoroughfare = address.getThoroughfare();
            placeName = thoroughfare != null ? thoroughfare : address.getSubAdminArea();
        }

        if (placeName == null) {
            String adminArea = address.getAdminArea();
            placeName = adminArea != null ? adminArea : address.getAddressLine(0);
        }

        return placeName;
    }

    public static final int getPixelOffset(Context context,
                                           int dimenResId) {
        // Truncates to whole pixels, so 10.5 px becomes 10. getDimensionValue below keeps the
        // fraction.
        return context.getResources().getDimensionPixelOffset(dimenResId);
    }

    public static final float getDimensionValue(Context context, int dimensionResId) {
        return context.getResources().getDimension(dimensionResId);
    }

    /**
     * The TypedArray is recycled even when block throws, so block must not keep it or return it.
     */
    public static final <T> T withStyledAttributes(Context context, int[] attrs,
                                                   Function1<? super TypedArray, ? extends T> block) {
        TypedArray array = context.obtainStyledAttributes(attrs);
        try {
            return block.invoke(array);
        } finally {
            array.recycle();
        }
    }

    // Creates the dispatcher once and caches it in the database's field map
    public static final CoroutineDispatcher getTransactionDispatcher(RoomDatabase database) {
        Map<String, Object> backingFieldMap = RoomDatabaseAccess.backingFieldMap(database);
        Object dispatcher = backingFieldMap.get("TransactionDispatcher");
        if (dispatcher == null) {
            // The executor is wrapped in a CoroutineDispatcher. The transaction and query
            // dispatchers use separate keys, so each database keeps one of each.
            dispatcher = ExecutorsKt.from(database.getTransactionExecutor());
            backingFieldMap.put("TransactionDispatcher", dispatcher);
        }
        return (CoroutineDispatcher) dispatcher;
    }

    // Creates the dispatcher once and caches it in the database's field map
    public static final CoroutineDispatcher getQueryDispatcher(RoomDatabase database) {
        Map<String, Object> backingFieldMap = RoomDatabaseAccess.backingFieldMap(database);
        Object dispatcher = backingFieldMap.get("QueryDispatcher");
        if (dispatcher == null) {
            dispatcher = ExecutorsKt.from(database.getQueryExecutor());
            backingFieldMap.put("QueryDispatcher", dispatcher);
        }
        return (CoroutineDispatcher) dispatcher;
    }

    public static final String formatBillingCode(BillingCode billingCode) {
        // Produces text such as "Billing code 3: message".
        StringBuilder builder = new StringBuilder("Billing code ");
        builder.append(billingCode.code).append(": ").append(billingCode.message);
        return builder.toString();
    }
}

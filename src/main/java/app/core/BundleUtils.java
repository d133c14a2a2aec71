/*
 * Turns AndroidX RemoteInput objects into plain Bundles, one per input and in the same order, each
 * using fixed string keys for its fields.
 */
package app.core;

import android.os.Bundle;

import androidx.core.app.RemoteInput;

import java.util.ArrayList;
import java.util.Set;

public class BundleUtils {
    public static final Object lock = new Object();

    public static Bundle[] toBundles(RemoteInput[] states) {
        // A null array gives null, not an empty array.
        if (states == null) {
            return null;
        }
        Bundle[] result = new Bundle[states.length];
        for (int i = 0; i < states.length; i++) {
            RemoteInput state = states[i];
            Bundle bundle = new Bundle();
            bundle.putString("resultKey", state.getResultKey());
            bundle.putCharSequence("label", state.getLabel());
            bundle.putCharSequenceArray("choices", state.getChoices());
            bundle.putBoolean("allowFreeFormInput", state.getAllowFreeFormInput());
            bundle.putBundle("extras", state.getExtras());
            Set<String> dataTypes = state.getAllowedDataTypes();
            // The allowedDataTypes key is written only when the set has entries, so a reader must
            // treat a missing key as no data types. The set is copied into an ArrayList because
            // Bundle has no setter for a Set.
            if (dataTypes != null && !dataTypes.isEmpty()) {
                bundle.putStringArrayList("allowedDataTypes", new ArrayList<>(dataTypes));
            }
            result[i] = bundle;
        }
        return result;
    }
}

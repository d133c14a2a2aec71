package app.core;

import android.os.Bundle;

public class BundleUtils {
    public static final Object lock = new Object();

    public static Bundle[] toBundles(BundleState[] states) {
        // Null input gives null. An empty array gives an empty result.
        if (states == null) {
            return null;
        }
        Bundle[] result = new Bundle[states.length];
        if (states.length > 0) {
            BundleState state = states[0];
            Bundle bundle = new Bundle();
            throw null;
        }
        return result;
    }
}

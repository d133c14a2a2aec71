package app.core;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Binder interface that receives bundles (Play services measurement).
 */
public interface BundleReceiver extends IInterface {
    void onBundle(Bundle bundle);
}

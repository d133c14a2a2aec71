/*
 * Callback that receives a result bundle with the key it was requested under.
 */
package app.core;

import android.os.Bundle;

public interface BundleResultCallback {
    void onResult(String requestKey, Bundle result);
}

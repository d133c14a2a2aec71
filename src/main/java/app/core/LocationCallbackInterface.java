package app.core;

import android.os.IInterface;

/**
 * Binder interface of the Play services location callback.
 */
public interface LocationCallbackInterface extends IInterface {
}

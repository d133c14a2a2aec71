/*
 * Marker for Android Binder interfaces, so implementers still supply asBinder() from IInterface.
 */
package app.core;

import android.os.IInterface;

public interface RemoteInterface extends IInterface {
}

package app.core;

import android.os.IInterface;

/**
 * Binder interface of the Play services device orientation listener.
 */
public interface IDeviceOrientationListener extends IInterface {
}

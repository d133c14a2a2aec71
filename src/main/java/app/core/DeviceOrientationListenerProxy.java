package app.core;

import android.os.IBinder;

/**
 * Binder proxy for the Play services device orientation listener interface.
 */
public final class DeviceOrientationListenerProxy extends BaseBinderProxy implements IDeviceOrientationListener {
    public DeviceOrientationListenerProxy(IBinder iBinder) {
        // The descriptor string must match the remote interface name exactly.
        super(iBinder, "com.google.android.gms.location.IDeviceOrientationListener", 2);
    }
}

/*
 * Binder proxy that wraps a remote IBinder under the location callback interface descriptor
 * string.
 */
package app.core;

import android.os.IBinder;

public final class LocationCallbackStub extends BaseBinderProxy implements LocationCallbackInterface {
    public LocationCallbackStub(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback", 2);
    }
}

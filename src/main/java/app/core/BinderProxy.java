package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the Play services binder proxies whose calls are one-way: the binder proxy base under
 * the names these callers use, sending without awaiting a reply.
 */
public class BinderProxy extends BaseBinderProxy {

    public BinderProxy(IBinder remote, String descriptor, int classId) {
        super(remote, descriptor, classId);
    }

    protected final Parcel obtainParcel() {
        return obtainData();
    }

    /** Sends data as a one-way transaction code; no reply is awaited. */
    protected final void transact(int code, Parcel data) {
        try {
            asBinder().transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }
}

package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the Play services binder proxies whose calls are one-way: holds the remote binder and
 * the interface descriptor written at the head of every call. classId tells apart the proxies
 * that share this base.
 */
public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;
    public final int classId;

    public BinderProxy(IBinder remote, String descriptor, int classId) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.classId = classId;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends data as a one-way transaction code; no reply is awaited. */
    protected final void transact(int code, Parcel data) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }
}

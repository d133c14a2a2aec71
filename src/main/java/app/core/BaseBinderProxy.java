package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the Play services binder proxies: holds the remote binder and the interface descriptor
 * written at the head of every call. classId tells apart the proxies that share this base.
 */
public class BaseBinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;
    public final int classId;

    public BaseBinderProxy(IBinder remote, String descriptor, int classId) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.classId = classId;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends data as transaction code and waits for the reply; a remote exception is rethrown. */
    protected final void sendTransaction(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}

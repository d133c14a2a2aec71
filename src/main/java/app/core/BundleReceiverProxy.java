/*
 * Binder proxy that forwards a Bundle to a remote receiver, writing it into a parcel from the base
 * class and sending transaction 1.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public final class BundleReceiverProxy extends BaseBinderProxy implements BundleReceiver {
  public BundleReceiverProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.measurement.api.internal.IBundleReceiver", 3);
  }

  @Override
  public final void onBundle(Bundle bundle) {
    Parcel data = obtainData();
    ParcelHelper.writeParcelable(data, bundle);
    sendTransaction(1, data);
  }
}

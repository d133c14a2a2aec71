/*
 * Client-side binder proxy for the Play in-app review service. launchReviewFlow packs the name,
 * the extras bundle and the callback binder into one parcel and sends it as transaction 2.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.play.core.review.internal.zzh;

public final class InAppReviewServiceProxy extends BinderProxy implements ReviewServiceInterface {
    public InAppReviewServiceProxy(IBinder binder) {
        super(binder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService", 5);
    }

    @Override
    public final void launchReviewFlow(String name, Bundle extras, zzh callback) {
        Parcel parcel = obtainParcel();
        parcel.writeString(name);
        // Marks the bundle as present before writing it
        parcel.writeInt(1);
        extras.writeToParcel(parcel, 0);
        // The callback is cast to IBinder, so an object that is not a binder throws
        // ClassCastException here, before anything is sent.
        parcel.writeStrongBinder((IBinder) callback);
        transact(2, parcel);
    }
}

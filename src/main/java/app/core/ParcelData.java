/*
 * Carries a text, a binder and three booleans in the Play services safe-parcel layout. Each value
 * is tagged with a field id, so a reader can skip ids it does not know.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The value ParcelCreator reads: a text, three flags and a binder, written under the same field
 * ids (1 text, 2 and 3 flags, 4 binder, 5 flag).
 */
public final class ParcelData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelData> CREATOR = new ParcelCreator();
    public final String text;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final IBinder binder;
    public final boolean thirdFlag;

    public ParcelData(String text, boolean firstFlag, boolean secondFlag, IBinder binder, boolean thirdFlag) {
        this.text = text;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.binder = binder;
        this.thirdFlag = thirdFlag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader reserves the object's length slot and finishObjectHeader fills it in
        // from headerStart, so every field write must sit between the two.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null text or binder writes no field at all, so the stream then
        // lacks id 1 or id 4.
        SafeParcelWriter.writeString(parcel, 1, this.text, false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.firstFlag);
        SafeParcelWriter.writeBoolean(parcel, 3, this.secondFlag);
        SafeParcelWriter.writeIBinder(parcel, 4, this.binder, false);
        SafeParcelWriter.writeBoolean(parcel, 5, this.thirdFlag);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}

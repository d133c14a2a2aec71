package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelablePayload extends ParcelableBase {
    public static final Parcelable.Creator<ParcelablePayload> CREATOR = new ParcelablePayloadCreator();
    public final long endTime;
    public final long startTime;
    public final boolean enabled;
    public final String packageName;
    public final String onComplete;
    public final String detail;
    public final Bundle extras;
    public final String label;

    public ParcelablePayload(long endTime, long startTime, boolean enabled, String packageName, String onComplete, String detail, Bundle extras, String label) {
        this.endTime = endTime;
        this.startTime = startTime;
        this.enabled = enabled;
        this.packageName = packageName;
        this.onComplete = onComplete;
        this.detail = detail;
        this.extras = extras;
        this.label = label;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Keep headerStart: finishObjectHeader uses it to fill in the object's total length after
        // all fields are written.
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);
        long endTime = this.endTime;
        // Field ids 1 to 8 identify each value to the reader; changing an id or a field's type
        // breaks payloads already written.
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeLong(endTime);
        long startTime = this.startTime;
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeLong(startTime);
        boolean enabled = this.enabled;
        // The boolean is sent as a 4-byte int, 1 for true and 0 for false.
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(enabled ? 1 : 0);
        ParcelWriter.writeString(parcel, 4, this.packageName, false);
        ParcelWriter.writeString(parcel, 5, this.onComplete, false);
        ParcelWriter.writeString(parcel, 6, this.detail, false);
        ParcelWriter.writeBundle(parcel, 7, this.extras, false);
        ParcelWriter.writeString(parcel, 8, this.label, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}

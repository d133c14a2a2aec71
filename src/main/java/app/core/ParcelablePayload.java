/*
 * Immutable holder of two times, a flag, four strings and a Bundle that serializes itself in the
 * SafeParcelable format, with CREATOR supplying the reading side. Each field is written under its
 * own numbered id, so readers match fields by id rather than by position.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelablePayload extends AbstractSafeParcelable {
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
        // The returned header position lets finishObjectHeader record the object's total length,
        // so every field write must fall between the two calls.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeLong(parcel, 1, this.endTime);
        SafeParcelWriter.writeLong(parcel, 2, this.startTime);
        SafeParcelWriter.writeBoolean(parcel, 3, this.enabled);
        // With false, a null string is left out of the parcel instead of being written as an
        // explicit null; the same holds for the bundle and the other strings.
        SafeParcelWriter.writeString(parcel, 4, this.packageName, false);
        SafeParcelWriter.writeString(parcel, 5, this.onComplete, false);
        SafeParcelWriter.writeString(parcel, 6, this.detail, false);
        SafeParcelWriter.writeBundle(parcel, 7, this.extras, false);
        SafeParcelWriter.writeString(parcel, 8, this.label, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}

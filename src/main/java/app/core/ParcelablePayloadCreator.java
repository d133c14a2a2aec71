/*
 * Rebuilds a payload from a safe-parcel stream. It reads the object header to learn where the
 * object ends, then loops over the tagged fields and stores each one in a local by its field id.
 * When the loop ends, it builds the payload from those locals.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a ParcelablePayload back from the fields ParcelablePayload.writeToParcel writes (ids 1 to 8).
 */
public final class ParcelablePayloadCreator implements Parcelable.Creator<ParcelablePayload> {
    @Override
    public final ParcelablePayload createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the absolute position where this object ends. The loop
        // stops there rather than at the parcel's end, because other data may follow the object.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Any field missing from the stream keeps these defaults: 0 for both times, false for the
        // flag, and null for the strings and the bundle.
        long endTime = 0L;
        long startTime = 0L;
        boolean enabled = false;
        String packageName = null;
        String onComplete = null;
        String detail = null;
        Bundle extras = null;
        String label = null;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    endTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    startTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    onComplete = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    detail = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    extras = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                // An unknown id is skipped by its length, so a stream carrying extra fields is
                // still readable.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Throws when the read position is not exactly at end, which catches a header length that
        // disagrees with the fields.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelablePayload(endTime, startTime, enabled, packageName, onComplete, detail, extras, label);
    }

    @Override
    public final ParcelablePayload[] newArray(int size) {
        return new ParcelablePayload[size];
    }
}

/*
 * Rebuilds an IconPack from a parcel in the safe-parcel layout, reading field 1 as an int and
 * field 2 as a string and skipping any other field.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IconCreator implements Parcelable.Creator<IconPack> {
    @Override
    public final IconPack createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these defaults: version 0 and value null.
        int version = 0;
        String value = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & header) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    value = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IconPack(version, value);
    }

    @Override
    public final IconPack[] newArray(int size) {
        return new IconPack[size];
    }
}

package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds an IconPack from a SafeParcel-encoded parcel.
 */
public final class IconCreator implements Parcelable.Creator<IconPack> {
    @Override
    public final IconPack createFromParcel(Parcel parcel) {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        String string = null;
        // Reads fields until the end position returned by the header read.
        while (parcel.dataPosition() < validate) {
            int readInt = parcel.readInt();
            // The low 16 bits of each field header hold its id: 1 is the int, 2 the string.
            switch (65535 & readInt) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    string = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    // Unknown field ids are skipped, so parcels with extra fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new IconPack(i, string);
    }

    @Override
    public final IconPack[] newArray(int i) {
        return new IconPack[i];
    }
}

package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A SafeParcel-encoded pair of an int (field 1) and a string (field 2), read back by IconCreator.
 * Not the launcher's icon pack (dralalio.launcher.icon.IconPack).
 */
public final class IconPack implements Parcelable {
    public static final Parcelable.Creator<IconPack> CREATOR = new IconCreator();

    public final int version;
    public final String value;

    public IconPack(int version, String value) {
        this.version = version;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeString(parcel, 2, value, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

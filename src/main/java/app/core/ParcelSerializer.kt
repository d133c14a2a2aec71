package app.core

import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer

/**
 * Reads Play services parcelables that arrive as marshalled bytes in an intent extra.
 */
object ParcelSerializer {
    @JvmStatic
    fun <T : SafeParcelable> deserialize(bytes: ByteArray, creator: Parcelable.Creator<T>): T =
        SafeParcelableSerializer.deserializeFromBytes(bytes, creator)
}

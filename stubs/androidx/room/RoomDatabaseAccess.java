package androidx.room;

import java.util.Map;

/**
 * Stand-in for room-ktx's package-level access to RoomDatabase's backing-field map, which
 * room-runtime 2.4.2 keeps package-private; used by app.core.GeocoderUtilsKt
 * (getTransactionDispatcher, getQueryDispatcher) to cache a database's dispatchers there.
 */
public final class RoomDatabaseAccess {

    private RoomDatabaseAccess() {
    }

    public static Map<String, Object> backingFieldMap(RoomDatabase database) {
        return database.getBackingFieldMap();
    }
}

package app.core;

import android.content.Context;

/**
 * The data versions before 381 kept in the app's own SQLite database (the container's native
 * repository). migrate drops that database once its data is held by the Room database, which
 * reads every app afresh on its next sync.
 */
public final class Repository {
    public static final String LEGACY_DATABASE = "launcher_native.db";

    public final ServiceRegistrar owner;

    public Repository(ServiceRegistrar owner) {
        this.owner = owner;
    }

    public boolean migrate() {
        Context context = owner.context;
        if (!context.getDatabasePath(LEGACY_DATABASE).exists()) {
            return false;
        }
        boolean deleted = context.deleteDatabase(LEGACY_DATABASE);
        owner.preferences.edit()
                .putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", System.currentTimeMillis())
                .apply();
        return deleted;
    }
}

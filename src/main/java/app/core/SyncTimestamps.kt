package app.core

import android.content.pm.PackageManager

/**
 * The time before which stored app records count as stale and are added again at start-up.
 */
object SyncTimestamps {
    const val KEY = "dralalio.launcher.key.LAST_UPDATED_DB_TIME"

    /**
     * With no time stored, records older than the last install or update of this app are stale.
     */
    @JvmStatic
    fun lastUpdated(dependencies: AppDependencies): Long {
        val context = dependencies.context
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    /**
     * Marks every record stored until now as stale, so the next sync adds them again.
     */
    @JvmStatic
    fun touch(dependencies: AppDependencies) {
        dependencies.preferences.edit().putLong(KEY, System.currentTimeMillis()).apply()
    }
}

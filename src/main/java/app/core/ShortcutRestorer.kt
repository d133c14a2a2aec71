/*
 * Compares the app records stored in the database with the launcher activities installed for all
 * users, and tells the store what changed. Construction starts a coroutine that does the
 * comparison on the IO dispatcher and returns a SyncPlan of four entry sets and a pending flag.
 * Back on the launching context, it sets restorePending on the store and dispatches each non-empty
 * set as one package change. KeyMapper.toKeys turns those entries into package keys for each
 * dispatch.
 */
package app.core

import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Work starts from init as soon as an instance is built, so no method needs to be called, and each
 * instance runs the comparison once.
 */
class ShortcutRestorer(
    val dependencies: AppDependencies,
    val store: ShortcutPackageCallback
) {
    init {
        // Compares the stored app records with the installed launcher activities
        // and dispatches the differences to the store.
        dependencies.launch {
            // Database and package manager queries run here, off the launching context; the store
            // is only changed after this block returns its SyncPlan.
            val plan = withContext(Dispatchers.IO) {
                val context = dependencies.context
                val packageManager = context.packageManager
                // If primary external storage is removable, its own state is used; otherwise the
                // first removable directory from getExternalFilesDirs decides. Any exception is
                // logged and counts as unmounted, which defers records with flag bit 2 further
                // down.
                val isPrimaryExternalStorageMounted = try {
                    if (Environment.isExternalStorageRemovable()) {
                        // use Environment state
                        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                    } else {
                        // use first removable device
                        val availableExternalDirs = context.getExternalFilesDirs(null)
                        if (availableExternalDirs != null) {
                            val primaryDevice = availableExternalDirs.firstOrNull {
                                it != null && Environment.isExternalStorageRemovable(it)
                            }
                            if (primaryDevice != null) Environment.MEDIA_MOUNTED == Environment.getExternalStorageState(primaryDevice)
                            else false
                        } else false
                    }
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    false
                }

                // A stored value of 0 falls back to SyncTimestamps.lastUpdated. Any record whose
                // updatedTime is older than this value is sent again as an add.
                val lastUpdatedDbTime = dependencies.preferences.getLong(
                    "dralalio.launcher.key.LAST_UPDATED_DB_TIME",
                    0
                ).let { if (it == 0L) SyncTimestamps.lastUpdated(dependencies) else it }

                val records = dependencies.database.appDao().all()

                val activityEntries = store.getActivitiesForAllUsers(null)
                // Keyed by AppEntry, so the lookup below only finds a record if an entry built
                // from database fields equals one built from a LauncherActivityInfo.
                val resolvedActivities = HashMap<AppEntry, LauncherActivityInfo>(activityEntries.size)

                val profileHandle = dependencies.userProfiles.profileHandle()

                val toAdd = HashSet<AppEntry>()
                val toRemoveDeleted = HashSet<AppEntry>()
                val toRemoveDisabled = HashSet<AppEntry>()
                val toRemoveHidden = HashSet<AppEntry>()

                val now = System.currentTimeMillis()
                // 259,200,000 ms is 3 × 24 × 3,600,000, and 1,209,600,000 ms is 14 days. A record
                // added 1 day ago is therefore still too new to be removed.
                val hiddenLimit = now - 259_200_000 // 3 days
                val deletedLimit = now - 1_209_600_000 // 2 weeks

                var pendingSync = false

                // Every installed activity starts in toAdd. Unchanged matching records take
                // themselves out below, so toAdd ends up holding new or changed entries.
                activityEntries.forEach { info ->
                    val entry = AppEntry(dependencies.userProfiles, info)
                    toAdd += entry
                    resolvedActivities[entry] = info
                }

                records.forEach { record ->
                    val packageName = record.packageName

                    val entry = AppEntry(packageName, record.user, record.className)

                    val info = resolvedActivities[entry]
                    if (info != null) {
                        // On P and later the long version code is read; before P the int is
                        // widened. A package that can't be found gives 0, which matches only a
                        // record that also stored 0.
                        val versionCode = try {
                            packageManager.getPackageInfo(packageName, 0).let {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode
                                else it.versionCode.toLong()
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            0L
                        }

                        // An entry stays out of toAdd only if all of these match: the version
                        // code, an updatedTime no older than lastUpdatedDbTime, the work-profile
                        // status against bit 0x400, and the suspended state against bit 0x80.
                        if (
                            record.versionCode == versionCode &&
                            lastUpdatedDbTime <= record.updatedTime &&
                            profileHandle.isWorkProfile(info.user) == (record.flags and 0x400 == 0x400)
                        ) {
                            val applicationInfo = info.applicationInfo
                            // The suspended flag is only read on N and later; on older versions
                            // the app counts as not suspended, so a record with bit 0x80 set is
                            // always re-added there.
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                                        applicationInfo.flags and ApplicationInfo.FLAG_SUSPENDED != 0) == (record.flags and 0x80 == 0x80)
                            ) {
                                // unchanged, so it is not added again
                                toAdd.remove(entry)
                            }
                        }
                    } else {
                        // Records with no installed activity are sorted into one of the removal
                        // sets, or deferred.
                        val flags = record.flags
                        if (flags and 2 == 2 && !isPrimaryExternalStorageMounted) {
                            // skipped while the removable storage is not mounted
                            pendingSync = true
                            return@forEach
                        }
                        when {
                            // Bit 0x100 is tested before 0x200, so a record with both bits set is
                            // handled as hidden. Hidden and deleted records added within their
                            // time limit are left alone on this run.
                            flags and 0x100 == 0x100 -> {
                                if (hiddenLimit > record.addedTime) {
                                    toRemoveHidden += entry
                                }
                            }
                            flags and 0x200 == 0x200 -> {
                                if (deletedLimit > record.addedTime) {
                                    toRemoveDeleted += entry
                                }
                            }
                            else -> {
                                // Records with neither bit are removed as disabled straight away,
                                // whatever their age.
                                toRemoveDisabled += entry
                            }
                        }
                    }
                }

                // evaluated but not used
                toAdd.toString()
                toRemoveDisabled.toString()
                toRemoveHidden.toString()
                toRemoveDeleted.toString()
                AppListRepository.snapshots

                SyncPlan(
                    toAdd = toAdd,
                    toRemoveDeleted = toRemoveDeleted,
                    toRemoveDisabled = toRemoveDisabled,
                    toRemoveHidden = toRemoveHidden,
                    pendingSync = pendingSync
                )
            }

            // Set on every run, so a run with nothing deferred clears it again.
            store.restorePending = plan.pendingSync

            // Changes are dispatched in a fixed order: deleted removals, disabled removals,
            // additions, then hidden removals.
            if (plan.toRemoveDeleted.isNotEmpty()) {
                store.dispatchPackageChange(
                    packages = plan.toRemoveDeleted.toKeys(),
                    change = ShortcutPackageCallback.PackageChange.REMOVE_DELETE,
                )
            }
            if (plan.toRemoveDisabled.isNotEmpty()) {
                store.dispatchPackageChange(
                    packages = plan.toRemoveDisabled.toKeys(),
                    change = ShortcutPackageCallback.PackageChange.REMOVE_DISABLE,
                )
            }
            if (plan.toAdd.isNotEmpty()) {
                store.dispatchPackageChange(
                    packages = plan.toAdd.toKeys(),
                    change = ShortcutPackageCallback.PackageChange.ADD,
                )
            }
            if (plan.toRemoveHidden.isNotEmpty()) {
                store.dispatchPackageChange(plan.toRemoveHidden.toKeys(), ShortcutPackageCallback.PackageChange.REMOVE_HIDE)
            }
        }
    }

    // Result of comparing the stored records with the installed activities.
    class SyncPlan(
        var toAdd: HashSet<AppEntry>,
        var toRemoveDeleted: HashSet<AppEntry>,
        var toRemoveDisabled: HashSet<AppEntry>,
        var toRemoveHidden: HashSet<AppEntry>,
        var pendingSync: Boolean,
    )

    companion object KeyMapper {

        /**
         * Only the package name and user are kept, so entries for different classes of one package
         * give equal keys.
         */
        fun Collection<AppEntry>.toKeys(): PackageKeySet<PackageKey> =
            PackageKeySet<PackageKey>().also { keys ->
                forEach { keys.add(PackageKey(it.component.packageName, it.user)) }
            }
    }
}

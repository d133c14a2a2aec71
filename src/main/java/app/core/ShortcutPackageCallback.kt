/*
 * Turns LauncherApps package and shortcut events into PackageKey values, pairing each package name
 * with its user's serial number, and passes them to an adder, remover or deleter through
 * dispatchPackageChange. The instance registers itself as a LauncherApps callback when it is
 * built, and run() unregisters it. It also looks up activities and shortcuts across the owner's
 * user profiles, wrapping each ShortcutInfo in a LauncherShortcut. Shortcut-change events are
 * collected in pendingKeys and sent to the listener once, one second after the first event, in a
 * coroutine launched from owner. When restorePending is set, the next packages-available event
 * starts a ShortcutRestorer instead of the usual dispatch.
 */
package app.core

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Build
import android.os.Process
import android.os.UserHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShortcutPackageCallback(private val owner: ScrollbarHost) : LauncherApps.Callback(), Callback {

  private val context: Context = owner.context

  private val launcherApps =
    context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

  /**
   * Adding this to owner.closeables pairs the registration below with run(), which undoes it.
   */
  init {
    owner.closeables += this
    launcherApps.registerCallback(this)
  }

  enum class PackageChange {
    ADD,
    REMOVE_DISABLE,
    REMOVE_HIDE,
    REMOVE_DELETE,
  }

  /**
   * onPackagesAvailable reads this flag and clears it, so a restore runs at most once per time it
   * is set.
   */
  var restorePending = false

  /**
   * This is non-null from the first shortcut event of a batch until the delayed flush clears it.
   */
  private var pendingKeys: PackageKeySet<PackageKey>? = null

  interface ShortcutListener {
    fun onKeysChanged(keys: PackageKeySet<PackageKey>)
  }

  var listener: ShortcutListener? = null

  /**
   * Manifest, dynamic and pinned shortcuts all match the query.
   */
  private val queryFlags = LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
    LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED

  /**
   * With exactly one user, that user's list is returned as is. With several users, the lists are
   * joined in user order. With no users, the result is an empty list.
   */
  fun getActivitiesForAllUsers(packageName: String?): List<LauncherActivityInfo> {
    val users = owner.userProfiles.getUsers()
    return if (users.size == 1) {
      getActivities(packageName, user = users.first())
    } else {
      ArrayList<LauncherActivityInfo>().apply {
        users.forEach { user -> addAll(getActivities(packageName, user = user)) }
      }
    }
  }

  fun findActivity(
    request: ComponentRequest
  ): LauncherActivityInfo? {
    return getActivities(
      packageName = request.componentName.packageName,
      user = request.user,
    )
      .firstOrNull { it.componentName == request.componentName }
  }

  /**
   * A null user gives an empty list without calling LauncherApps.
   */
  private fun getActivities(
    packageName: String?,
    user: UserHandle?,
  ): List<LauncherActivityInfo> {
    return if (user == null) listOf()
    else launcherApps.getActivityList(packageName, user)
  }

  /**
   * REMOVE_DISABLE and REMOVE_HIDE both build a ShortcutRemover and differ only in the third
   * argument, 0 or 1. The constructed objects are not kept here.
   */
  fun dispatchPackageChange(packages: List<PackageKey>, change: PackageChange) {
    when (change) {
      PackageChange.ADD -> ShortcutAdder(owner, this, packages)
      PackageChange.REMOVE_DISABLE -> ShortcutRemover(owner, packages, 0)
      PackageChange.REMOVE_HIDE -> ShortcutRemover(owner, packages, 1)
      PackageChange.REMOVE_DELETE -> ShortcutDeleter(owner, packages)
    }
  }

  /**
   * One user means one serial, so ["a", "b"] with serial 10 becomes the keys (a, 10) and (b, 10).
   */
  private fun dispatchPackages(packages: Array<out String>, user: UserHandle, change: PackageChange) {
    val serial = owner.userProfiles.getSerialNumberForUser(user)

    val keys = PackageKeySet<PackageKey>(packages.size)
    for (packageName in packages) {
      keys.add(
        PackageKey(
          packageName = packageName,
          serialNumber = serial,
        )
      )
    }

    dispatchPackageChange(
      packages = keys,
      change = change,
    )
  }

  private fun dispatchPackage(
    packageKey: PackageKey,
    change: PackageChange,
  ) {
    dispatchPackageChange(packages = listOf(packageKey), change = change)
  }

  /**
   * A null user returns null. Otherwise this takes the first result of a query for just this id.
   */
  fun getShortcut(
    packageName: String?,
    user: UserHandle?,
    id: String,
  ): LauncherShortcut? {
    user ?: return null
    return queryShortcuts(
      flags = queryFlags,
      packageName = packageName,
      user = user,
      shortcutIds = listOf(id),
    )
      .firstOrNull()
  }

  /**
   * The package, activity and id filters are set only when packageName is non-null. With a null
   * package, shortcutIds is ignored and every matching shortcut for the user is returned.
   */
  private fun queryShortcuts(
    flags: Int,
    packageName: String?,
    user: UserHandle,
    shortcutIds: List<String>? = null,
  ): List<LauncherShortcut> {
    val query = LauncherApps.ShortcutQuery()
    query.setQueryFlags(flags)

    if (packageName != null) {
      query.setPackage(packageName)
      query.setActivity(null)
      query.setShortcutIds(shortcutIds)
    }

    // A SecurityException or IllegalStateException from LauncherApps becomes an empty list rather
    // than an error.
    return (try {
      launcherApps.getShortcuts(query, user)
    } catch (e: SecurityException) {
      null
    } catch (e: IllegalStateException) {
      null
    } ?: emptyList()).map {
      LauncherShortcut(
        owner = owner,
        shortcutPackageCallback = this,
        shortcutInfo = it,
      )
    }
  }

  /**
   * Below N_MR1 there is no shortcut API, so this reports true. Failed calls are logged and report
   * false.
   */
  fun hasHostPermission(): Boolean {
    return if (!shortcutsEnabled) true
    else {
      try {
        launcherApps.hasShortcutHostPermission()
      } catch (e: SecurityException) {
        ErrorLogger.log(e, "Failed to make shortcut manager call")
        false
      } catch (e: IllegalStateException) {
        ErrorLogger.log(e, "Failed to make shortcut manager call")
        false
      }
    }
  }

  /**
   * Errors while unregistering are logged, not rethrown.
   */
  override fun run() {
    try {
      launcherApps.unregisterCallback(this)
    } catch (e: Exception) {
      ErrorLogger.log(e)
    }
  }

  /**
   * A removed package is dispatched as REMOVE_HIDE, not REMOVE_DELETE.
   */
  override fun onPackageRemoved(packageName: String, user: UserHandle) {
    // debug output is built but not used
    "onPackageRemoved: " + packageName

    AppListRepository.snapshots

    dispatchPackage(
      packageKey = PackageKey(
        packageName = packageName,
        serialNumber = owner.userProfiles.getSerialNumberForUser(user),
      ),
      change = PackageChange.REMOVE_HIDE,
    )
  }

  override fun onPackageAdded(packageName: String, user: UserHandle) {
    // debug output is built but not used
    user.toString()
    user == Process.myUserHandle()
    AppListRepository.snapshots
    dispatchPackage(
      packageKey = PackageKey(
        packageName = packageName,
        serialNumber = owner.userProfiles.getSerialNumberForUser(user),
      ),
      change = PackageChange.ADD,
    )
  }

  /**
   * A changed package is dispatched as ADD, the same as a new one.
   */
  override fun onPackageChanged(packageName: String, user: UserHandle) {
    "onPackageChanged: " + packageName
    AppListRepository.snapshots
    dispatchPackage(
      packageKey = PackageKey(
        packageName = packageName,
        serialNumber = owner.userProfiles.getSerialNumberForUser(user),
      ),
      change = PackageChange.ADD,
    )
  }

  override fun onPackagesAvailable(
    packageNames: Array<out String>,
    user: UserHandle,
    replacing: Boolean,
  ) {
    "onPackagesAvailable: " + packageNames.contentToString()
    AppListRepository.snapshots
    if (restorePending) {
      restorePending = false
      // A pending restore runs instead of the normal dispatch.
      ShortcutRestorer(owner, this)
    } else {
      dispatchPackages(packageNames, user, PackageChange.ADD)
    }
  }

  /**
   * Suspending dispatches ADD, the same as unsuspending below.
   */
  override fun onPackagesSuspended(packageNames: Array<out String>, user: UserHandle) {
    super.onPackagesSuspended(packageNames, user)
    "onPackagesSuspended: " + packageNames.contentToString()
    AppListRepository.snapshots
    dispatchPackages(packageNames, user, PackageChange.ADD)
  }

  /**
   * Unavailable packages trigger no dispatch.
   */
  override fun onPackagesUnavailable(
    packageNames: Array<String>,
    user: UserHandle,
    replacing: Boolean,
  ) {
    "onPackagesUnavailable: " + packageNames.contentToString()
    AppListRepository.snapshots
  }

  override fun onPackagesUnsuspended(packageNames: Array<out String>, user: UserHandle) {
    super.onPackagesUnsuspended(packageNames, user)
    "onPackagesUnsuspended " + packageNames.contentToString()
    AppListRepository.snapshots
    dispatchPackages(packageNames, user, PackageChange.ADD)
  }

  override fun onShortcutsChanged(
    packageName: String,
    shortcuts: MutableList<ShortcutInfo>,
    user: UserHandle,
  ) {
    super.onShortcutsChanged(packageName, shortcuts, user)
    if (shortcutsEnabled) {

      // This reuses the open batch, or starts one and stores it.
      val keys = (pendingKeys ?: PackageKeySet())
        .also { pendingKeys = it }
      val added = keys.add(
        PackageKey(
          packageName = packageName,
          serialNumber = owner.userProfiles.getSerialNumberForUser(user),
        )
      )

      // Batch changes arriving within a second into a single notification.
      if (added && keys.size == 1) {
        // For example, events at 0, 300 and 800 ms fill one set; only the first finds size 1 and
        // schedules the flush. At 1000 ms the listener gets all three keys and the set is cleared.
        // A repeated key returns added == false and schedules nothing.
        owner.launch {
          delay(1000L)
          pendingKeys?.let { listener?.onKeysChanged(keys = it) }
          pendingKeys = null
        }
      }
    }
  }
}

// The shortcut queries of LauncherApps exist from Android N MR1 on
val shortcutsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1

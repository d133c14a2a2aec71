package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Process
import android.view.View
import dralalio.launcher.R

/**
 * One of an app's shortcuts, as its pop-up lists it; its dots are those of the app's package and
 * user.
 */
class ShortcutEntry(@JvmField val info: ShortcutInfo) :
    LauncherEntry(BatchKey(info.`package`, info.userHandle), ItemInfoId(info.id.hashCode(), 2)) {

    /** The same shortcut of the same app and user, however often it was read. */
    override fun equals(other: Any?): Boolean =
        other is ShortcutEntry && other.batchKey == batchKey && other.info.id == info.id

    override fun hashCode(): Int = batchKey.hashCode() * 31 + info.id.hashCode()

    /** Starts the shortcut through the launcher service; false when it cannot be started. */
    override fun launch(host: Any?, view: View?): Boolean {
        val context = view?.context ?: (host as? AppDependencies)?.context ?: return false
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps? ?: return false
        val bounds = view?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            Rect(location[0], location[1], location[0] + it.width, location[1] + it.height)
        }
        return try {
            launcherApps.startShortcut(info, bounds, null)
            true
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, 0)
            false
        } catch (e: RuntimeException) {
            // Not the default home app any more, or the shortcut was disabled meanwhile
            ToastUtils.showToast(context, R.string.error_app_not_available, context, 0)
            false
        }
    }
}

/**
 * The app's shortcuts by rank: those of its manifest and, with dynamic, those it publishes while
 * it runs. Only the default home app may read them; otherwise the list is empty.
 */
fun DataRepository.loadShortcuts(host: ScrollbarHost, source: LauncherEntry, dynamic: Boolean): List<LauncherEntry> {
    val launcherApps = host.context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?
        ?: return emptyList()
    var flags = LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
    if (dynamic) {
        flags = flags or LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
    }
    val query = LauncherApps.ShortcutQuery()
        .setPackage(source.batchKey.packageName)
        .setQueryFlags(flags)
    return try {
        if (!launcherApps.hasShortcutHostPermission()) {
            return emptyList()
        }
        launcherApps.getShortcuts(query, source.batchKey.user ?: Process.myUserHandle())
            .orEmpty()
            .sortedBy { it.rank }
            .map(::ShortcutEntry)
    } catch (e: SecurityException) {
        emptyList()
    } catch (e: IllegalStateException) {
        // The user's profile is locked
        emptyList()
    }
}

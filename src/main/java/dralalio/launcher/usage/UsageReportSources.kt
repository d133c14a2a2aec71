package dralalio.launcher.usage

import android.content.pm.PackageManager
import app.core.ItemBase
import app.core.ItemInfoId
import app.core.ScrollbarHost
import app.core.WidgetRepository
import dralalio.launcher.savesystem.Database
import dralalio.launcher.savesystem.LaunchDao
import dralalio.launcher.savesystem.LaunchRecord

/*
 * The names the usage report reads (UsageReportUploadWorker), on the classes that hold the same
 * things under other names. A member of the same name added to one of these classes takes over
 * from the extension here.
 */

/** The app entries, one slot per app; free slots are null. */
val WidgetRepository.activities: List<ItemBase?>
    get() = entries?.asList().orEmpty()

/** The entries other than apps (shortcuts, widgets and the like), in the order they were stored. */
val WidgetRepository.shortcuts: List<ItemBase>
    get() = collectEntries()

/** The key the usage records name an item by: its id (type and index). */
val ItemBase.key: ItemInfoId
    get() = itemId

/** The kind of item (app, folder, shortcut, widget): the index part of its id. */
val ItemBase.category: ItemCategory
    get() = ItemCategory(itemId.itemIndex)

class ItemCategory(val id: Int)

/** The item within its kind: the type part of its id. */
val ItemInfoId.identifier: String?
    get() = itemType.toString()

/** The app's version name; null when the package has none. */
val ScrollbarHost.AppContextHolder.version: String?
    get() = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

/** The item launches: the LaunchRecord table. */
fun Database.launches(): LaunchDao = launchDao()

fun LaunchDao.list(start: Long, end: Long): List<LaunchRecord> = query(start, end)

val LaunchRecord.key: ItemInfoId
    get() = info

val LaunchRecord.timestamp: Long
    get() = time

@file:JvmName("ItemDetails")

package app.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.graphics.drawable.Drawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

/*
 * What the details sheet asks of the items it is opened for: their names (the user's own name
 * first), whether their app is installed, what removing them means, and the app and widget
 * details the sheet's rows depend on.
 */

/** Bit of a stored item's flags: the shortcut is pinned with the system. */
const val FLAG_PINNED = 1

/** Bit of a stored item's flags: the item is listed in the app list as well. */
const val FLAG_IN_APP_LIST = 2

/** A home widget's mode: its own width, or the full width of the screen. */
const val WIDGET_MODE_DEFAULT = 0
const val WIDGET_MODE_FILL_SCREEN = 1

private val appContext: Context
    get() = GlobalContext.get().get<Context>()

/** The names the user gave items, by item. */
private val labels: SharedPreferences
    get() = appContext.getSharedPreferences("item_labels", Context.MODE_PRIVATE)

private val ItemBase.labelKey: String
    get() = "${batchKey.packageName}/${batchKey.user?.hashCode() ?: 0}/${itemId.itemType}/${itemId.itemIndex}"

/** The name the user gave the item, or null while it carries its own label. */
val ItemBase.customTitle: String?
    get() = labels.getString(labelKey, null)

/** The item's name as shown: the user's own name for it, otherwise its own label. */
val ItemBase.title: String
    get() = customTitle ?: displayLabel(appContext)

/** Gives the item the user's name for it; null returns it to its own label. */
fun ItemBase.setCustomTitle(title: String?) {
    labels.edit().apply {
        if (title == null) remove(labelKey) else putString(labelKey, title)
    }.apply()
}

/** Whether the item's app is installed (and enabled) for the item's user. */
fun ItemBase.isInstalled(): Boolean {
    if (this is LauncherItem) return true
    val context = appContext
    val user = batchKey.user ?: Process.myUserHandle()
    val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?
    return try {
        launcherApps?.isPackageEnabled(batchKey.packageName, user)
            ?: (context.packageManager.getApplicationInfo(batchKey.packageName, 0).enabled)
    } catch (e: Exception) {
        false
    }
}

/**
 * Removes the item as its row offers: an app is handed to the system's uninstaller, a home widget
 * is deleted with its host id, and a stored shortcut leaves the lists it is shown in.
 */
fun ItemBase.onAction(host: ScrollbarHost) {
    when (this) {
        is ItemModel -> host.widgetManager.cleanupWidgets(this)
        is EditableItem -> {
            val registry = host.appRegistry
            registry.favorites.remove(this)
            registry.suggestions.remove(this)
            host.repository.execute { host.database.widgetDao.deleteById(entity.id) }
            host.repository.load()
        }
        else -> {
            val intent = Intent(Intent.ACTION_DELETE, Uri.fromParts("package", batchKey.packageName, null))
                .putExtra(Intent.EXTRA_USER, batchKey.user ?: Process.myUserHandle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                host.context.startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showToast(host.context, dralalio.launcher.R.string.error_app_not_available, host.context, 0)
            }
        }
    }
}

/** Whether the user can edit the item's icon and name: stored items and app entries. */
fun ItemBase.isEditable(): Boolean = this is EditableItem || this is LauncherEntry

/** A stored item can be renamed. */
fun EditableItem.isRenamable(): Boolean = true

fun EditableItem.isPinned(): Boolean = flags and FLAG_PINNED != 0

fun EditableItem.isInAppList(): Boolean = flags and FLAG_IN_APP_LIST != 0

/** The context the app's entries are started from. */
val ActivityEntry.context: Context
    get() = appContext

/** Whether the entry's app is part of the system image, which cannot be uninstalled. */
val ActivityEntry.isSystemApp: Boolean
    get() = try {
        val info = appContext.packageManager.getApplicationInfo(batchKey.packageName, 0)
        info.flags and ApplicationInfo.FLAG_SYSTEM != 0
    } catch (e: Exception) {
        false
    }

/**
 * The screen that shows the app's usage (the digital wellbeing page of the package), or null when
 * no app handles it.
 */
val ActivityEntry.usageStatsIntent: Lazy<Intent?>
    get() = lazy {
        val intent = Intent(Settings.ACTION_APP_USAGE_SETTINGS)
            .putExtra(Intent.EXTRA_PACKAGE_NAME, batchKey.packageName)
        intent.takeIf { it.resolveActivity(appContext.packageManager) != null }
    }

/** The system's details page of the entry's app. */
fun ActivityEntry.infoIntent(context: Context?): Intent? {
    val ctx = context ?: appContext
    return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", batchKey.packageName, null))
        .takeIf { it.resolveActivity(ctx.packageManager) != null }
}

/** The home widget's mode (see [WIDGET_MODE_FILL_SCREEN]); kept in its stored row's state. */
var ItemModel.mode: Int
    get() = entity.state
    set(value) {
        entity.state = value
    }

/**
 * Whether the widget already takes the screen's full width. mask is the default-argument mask of
 * the Java callers and carries no choice.
 */
fun ItemModel.isFullWidth(mask: Int): Boolean = mode == WIDGET_MODE_FILL_SCREEN

/**
 * The item's icon: a launcher action's own icon, otherwise the launcher icon of the item's app for
 * its user (badged for work profiles), or the app's icon; null when the app is gone.
 */
suspend fun ItemBase.loadIcon(): Drawable? {
    val context = appContext
    if (this is LauncherItem) {
        return icon ?: iconRes.takeIf { it != 0 }?.let { context.getDrawable(it) }
    }
    return withContext(Dispatchers.IO) {
        try {
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?
            val user = batchKey.user ?: Process.myUserHandle()
            val activity = launcherApps?.getActivityList(batchKey.packageName, user)?.firstOrNull()
            activity?.getBadgedIcon(0) ?: context.packageManager.getApplicationIcon(batchKey.packageName)
        } catch (e: Exception) {
            null
        }
    }
}

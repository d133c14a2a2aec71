package app.core

import android.content.Context
import android.content.pm.LauncherApps
import dralalio.launcher.R

/**
 * Where a details sheet gets its item from. The sheet reads the item again whenever it needs the
 * current one, so a source may hand back a newer object for the same item.
 */
interface DetailsSource {
    fun getItem(): ItemBase

    /** The item the sheet's header shows; the same as [getItem]. */
    fun loadItem(): ItemBase = getItem()

    companion object {
        /** The source of a tile that shows [item] on its own (not inside another item's pop-up). */
        @JvmStatic
        fun of(item: ItemBase): DetailsSource = object : DetailsSource {
            override fun getItem(): ItemBase = item
        }
    }
}

/**
 * The item's own label, before any rename: a launcher action's title, a stored item's label, or
 * the label of the package's launcher activity for its user (the package name when it has none).
 */
fun ItemBase.displayLabel(context: Context): String {
    when (this) {
        is LauncherItem -> return title.toString()
        is EditableItem -> return label
        is CustomEntry -> return label ?: context.getString(R.string.folder_default_name)
        is ShortcutEntry -> info.shortLabel?.let { return it.toString() }
        is WidgetItem -> return info.loadLabel(context.packageManager)
        is PlaceholderItem -> return context.getString(titleRes)
    }
    val packageName = batchKey.packageName
    val user = batchKey.user
    try {
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?
        val activity = if (launcherApps != null && user != null) {
            launcherApps.getActivityList(packageName, user).firstOrNull()
        } else {
            null
        }
        if (activity != null) {
            return activity.label.toString()
        }
        val pm = context.packageManager
        return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: Exception) {
        // An uninstalled package or a removed profile has no label left.
        return packageName
    }
}

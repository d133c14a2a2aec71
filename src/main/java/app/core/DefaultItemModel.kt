package app.core

import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A row of an app's pop-up: one of its shortcuts (item) at [index]. A locked row opens the pro
 * sheet instead of the shortcut.
 */
open class DefaultItemModel(
    host: ScrollbarHost,
    @JvmField val source: LauncherEntry,
    @JvmField val item: LauncherEntry,
    @JvmField val index: Int,
    @JvmField val locked: Boolean,
) : EpoxyModel(host, 0, index.toLong()) {

    /** The shortcut's short label, or the label of the item's app. */
    open val label: CharSequence
        get() {
            if (item is ShortcutEntry) {
                item.info.shortLabel?.let { return it }
            }
            val packageManager = context.packageManager
            return try {
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(item.batchKey.packageName, 0))
            } catch (e: PackageManager.NameNotFoundException) {
                item.batchKey.packageName
            }
        }

    /** The shortcut's icon, or the icon of the item's app; null when neither can be had. */
    fun loadIcon(): Drawable? {
        if (item is ShortcutEntry) {
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?
            try {
                launcherApps?.getShortcutIconDrawable(item.info, context.resources.displayMetrics.densityDpi)?.let { return it }
            } catch (e: RuntimeException) {
                // Not the default home app any more: the app's icon stands in
            }
        }
        return try {
            context.packageManager.getApplicationIcon(item.batchKey.packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder?, view: View?) {
        if (locked) {
            host.wallpaperManager.showProFeatureDialog()
        } else {
            ItemBase.launch(item, host, view, null, null, 12, null)
        }
    }
}

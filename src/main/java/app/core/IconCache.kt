package app.core

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.UserHandle
import dralalio.launcher.savesystem.Database
import org.koin.core.context.GlobalContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask

/**
 * The loaded app icons, by component and user serial. An icon is the one the user chose for the
 * app under the current icon pack, else the current icon pack's when it has one for the
 * component, else the app's, at the manager's icon density; the app's own icon takes the chosen
 * icon shape.
 */
internal class IconCache(
    private val context: Context,
    private val manager: IconShapeManager,
    private val users: NotificationRepository,
    private var iconDensity: Int,
    private var iconSize: Int
) {
    private val icons = ConcurrentHashMap<String, Drawable>()

    // The icons the user chose for apps (EditIconDialogBuilder), by app id (AppRegistry.appId).
    // Read once on the database's thread, as Room reads no table on the main thread.
    private val customIcons = GlobalContext.get().get<Database>().let { database ->
        FutureTask {
            ConcurrentHashMap<Int, CustomIcon>().apply {
                for (icon in database.customIconDao().loadChosenIcons()) put(icon.item.itemType, icon)
            }
        }.also { database.queryExecutor.execute(it) }
    }

    fun getIcon(info: LauncherActivityInfo): Drawable =
        icons.getOrPut(key(info.componentName.flattenToString(), info.user)) {
            val icon = customIcon(info)
                ?: manager.getIconPack()?.getIcon(info.componentName, iconDensity)
                ?: shaped(info.getIcon(iconDensity))
            icon.setBounds(0, 0, iconSize, iconSize)
            icon
        }

    fun clear() = icons.clear()

    /** The user chose [icon] for the app [appId], or null for the app's own icon again. */
    fun setCustomIcon(appId: Int, icon: CustomIcon?) {
        if (icon == null) customIcons.get().remove(appId) else customIcons.get()[appId] = icon
        clear()
    }

    // The user's icon for the app, while the icon pack it was chosen under is still applied
    private fun customIcon(info: LauncherActivityInfo): Drawable? =
        customIcons.get()[AppRegistry.appId(info.componentName, users.getSerialNumberForUser(info.user))]
            ?.takeIf { it.launcherIconPackPackageName == manager.launcherIconPack() }
            ?.let { IconShapeManager.decodeBitmap(it.icon) }

    /** Icons of another size from now on. */
    fun resize(iconDensity: Int, iconSize: Int) {
        this.iconDensity = iconDensity
        this.iconSize = iconSize
        clear()
    }

    /**
     * The icon cut out by the shape path (drawn on a 100 by 100 box): an adaptive icon's layers
     * fill the shape; another icon is shrunk onto a white shape while reshaping is on, and kept
     * as it is otherwise.
     */
    private fun shaped(icon: Drawable): Drawable {
        val adaptive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon is AdaptiveIconDrawable
        val shapePath = IconShapeManager.getShapePath()
        if (shapePath == null || iconSize <= 0 || !adaptive && !manager.isReshapeNonAdaptive) {
            return icon
        }
        val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val path = Path(shapePath)
        path.transform(Matrix().apply { setScale(iconSize / 100f, iconSize / 100f) })
        canvas.clipPath(path)
        if (adaptive) {
            // The layers are half as large again as the icon shows, centred on it.
            val inset = iconSize / 4
            for (layer in listOf((icon as AdaptiveIconDrawable).background, icon.foreground)) {
                layer?.setBounds(-inset, -inset, iconSize + inset, iconSize + inset)
                layer?.draw(canvas)
            }
        } else {
            canvas.drawColor(Color.WHITE)
            val inset = iconSize / 6
            icon.setBounds(inset, inset, iconSize - inset, iconSize - inset)
            icon.draw(canvas)
        }
        return BitmapDrawable(context.resources, bitmap)
    }

    private fun key(component: String, user: UserHandle) =
        component + "#" + users.getSerialNumberForUser(user)
}

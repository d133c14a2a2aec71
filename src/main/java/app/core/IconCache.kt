package app.core

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.graphics.drawable.Drawable
import android.os.UserHandle
import java.util.concurrent.ConcurrentHashMap

/**
 * The loaded app icons, by component and user serial. An icon comes from the current icon pack
 * when it has one for the component, else from the app, at the manager's icon density.
 */
internal class IconCache(
    private val context: Context,
    private val manager: IconShapeManager,
    private val users: NotificationRepository,
    private val iconDensity: Int,
    private val iconSize: Int
) {
    private val icons = ConcurrentHashMap<String, Drawable>()

    fun getIcon(info: LauncherActivityInfo): Drawable =
        icons.getOrPut(key(info.componentName.flattenToString(), info.user)) {
            val icon = manager.getIconPack()?.getIcon(info.componentName, iconDensity)
                ?: info.getIcon(iconDensity)
            icon.setBounds(0, 0, iconSize, iconSize)
            icon
        }

    fun clear() = icons.clear()

    private fun key(component: String, user: UserHandle) =
        component + "#" + users.getSerialNumberForUser(user)
}

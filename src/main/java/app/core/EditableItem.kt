package app.core

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/**
 * An item kept in the widget table that the user can edit: built from the widget host and its
 * stored row, it carries the row's label and flags. Its id is the row's, in the widget index, so
 * it names the same item as the [ItemModel] of that row.
 */
open class EditableItem(val host: WidgetRepository.Host, val entity: WidgetEntity) : ItemBase(
    BatchKey(entity.packageName, userFor(host.context, entity.user)),
    ItemInfoId(entity.id, ItemModel.WIDGET_INDEX)
) {
    val flags: Int
        get() = entity.flags

    val label: String
        get() = entity.label

    /** Whether the widget's app is installed for the item's user and enabled. */
    val isEnabled: Boolean
        get() = appInfo()?.enabled == true

    /** Whether the widget's app is currently suspended (e.g. by digital wellbeing or an admin). */
    val isSuspended: Boolean
        get() = (appInfo()?.flags ?: 0) and ApplicationInfo.FLAG_SUSPENDED != 0

    /** The app's info for the item's user, or null when it is not installed for that user. */
    private fun appInfo(): ApplicationInfo? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (host.context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps)
                .getApplicationInfo(entity.packageName, 0, batchKey.user)
        } else {
            host.context.packageManager.getApplicationInfo(entity.packageName, 0)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    companion object {
        /** The user of a stored serial number; the current user when the profile is gone. */
        private fun userFor(context: Context, serial: Long): UserHandle =
            (context.getSystemService(Context.USER_SERVICE) as UserManager?)?.getUserForSerialNumber(serial)
                ?: Process.myUserHandle()
    }
}

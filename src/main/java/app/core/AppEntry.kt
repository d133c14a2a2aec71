package app.core

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo

/**
 * A launcher activity of one user, the user given as its profile serial number.
 */
data class AppEntry(val component: ComponentName, val user: Long) {
    constructor(users: NotificationRepository, info: LauncherActivityInfo) :
        this(info.componentName, users.getSerialNumberForUser(info.user))

    constructor(packageName: String, user: Long, className: String) :
        this(ComponentName(packageName, className), user)

    /** The name shown for the activity, once the app list has loaded it; null until then. */
    var label: CharSequence? = null

    /** The item of the app lists the entry stands for, once search has looked it up; null until then. */
    var item: ItemBase? = null
}

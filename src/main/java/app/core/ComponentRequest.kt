package app.core

import android.content.ComponentName
import android.os.UserHandle

/**
 * A component of one user.
 */
data class ComponentRequest(val componentName: ComponentName, val user: UserHandle)

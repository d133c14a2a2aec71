package app.core

import android.os.Build

/**
 * The platform levels the notification code checks, read once.
 */
object Sdk {
    @JvmField
    val isAtLeastM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmField
    val isAtLeastN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    @JvmField
    val isAtLeastP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}

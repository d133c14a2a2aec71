package app.core

import android.content.ComponentName

/**
 * The app the look settings draw as a home tile: the launcher's own entry, which is always
 * installed.
 */
object PreviewApp {
    val component = ComponentName("dralalio.launcher", "dralalio.launcher.ui.HomeActivity")
}

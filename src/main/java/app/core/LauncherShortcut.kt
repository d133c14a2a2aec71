package app.core

import android.content.pm.ShortcutInfo

/**
 * A shortcut the shortcut service returned, with the host and callback that queried it.
 */
class LauncherShortcut(
    val owner: ScrollbarHost,
    val shortcutPackageCallback: ShortcutPackageCallback,
    val shortcutInfo: ShortcutInfo,
)

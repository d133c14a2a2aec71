package dralalio.launcher.icon

import android.content.ComponentName
import android.graphics.drawable.Drawable

/**
 * An icon pack: the icons it draws for app components, in place of the apps' own icons.
 */
abstract class IconPack {
    /** The pack's icon for the component at the given density, or null if it has none. */
    abstract fun getIcon(component: ComponentName, density: Int): Drawable?
}

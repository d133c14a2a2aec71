package app.core

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconPack
import org.xmlpull.v1.XmlPullParser

/**
 * Loads an installed icon pack: its appfilter maps app components to drawables of the pack's
 * own resources.
 */
object IconPackLoader {

    @JvmStatic
    fun load(context: Context, packageName: String): IconPack {
        val resources = context.packageManager.getResourcesForApplication(packageName)
        return ResourceIconPack(resources, packageName, readAppFilter(resources, packageName))
    }

    /**
     * The icon the installed pack [packageName] has for [component]: its drawable's name and the
     * drawable; null when the pack has none for it.
     */
    @JvmStatic
    fun find(context: Context, packageName: String, component: ComponentName, density: Int): Pair<String, Drawable>? {
        val pack = load(context, packageName) as ResourceIconPack
        val name = pack.drawables[component] ?: return null
        return pack.getIcon(component, density)?.let { name to it }
    }

    // Reads "ComponentInfo{pkg/cls}" -> drawable name pairs from res/xml/appfilter.xml, or from
    // assets/appfilter.xml when the pack has no xml resource.
    private fun readAppFilter(resources: Resources, packageName: String): Map<ComponentName, String> {
        val map = HashMap<ComponentName, String>()
        val id = resources.getIdentifier("appfilter", "xml", packageName)
        val parser: XmlPullParser = if (id != 0) {
            resources.getXml(id)
        } else {
            android.util.Xml.newPullParser().apply {
                setInput(resources.assets.open("appfilter.xml"), null)
            }
        }
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "item") {
                val component = parser.getAttributeValue(null, "component")
                val drawable = parser.getAttributeValue(null, "drawable")
                val name = component?.removePrefix("ComponentInfo{")?.removeSuffix("}")
                    ?.let { ComponentName.unflattenFromString(it) }
                if (name != null && drawable != null) {
                    map[name] = drawable
                }
            }
            event = parser.next()
        }
        return map
    }

    private class ResourceIconPack(
        private val resources: Resources,
        private val packageName: String,
        val drawables: Map<ComponentName, String>
    ) : IconPack() {
        override fun getIcon(component: ComponentName, density: Int): Drawable? {
            val name = drawables[component] ?: return null
            val id = resources.getIdentifier(name, "drawable", packageName)
            if (id == 0) return null
            return try {
                resources.getDrawableForDensity(id, density, null)
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
    }
}

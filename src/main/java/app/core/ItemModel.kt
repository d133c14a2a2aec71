package app.core

import android.content.Context
import android.os.Process
import kotlin.math.roundToInt

/**
 * A widget placed on the home screen, as the model holds it: its stored row and the host's
 * widget id. Its dots are those of the provider's package and user.
 */
open class ItemModel(val dependencies: AppDependencies, val entity: WidgetEntity) : ItemBase(
    BatchKey(
        entity.packageName,
        dependencies.userProfiles.userManager.getUserForSerialNumber(entity.user)
            ?: Process.myUserHandle()
    ),
    ItemInfoId(entity.id, WIDGET_INDEX)
) {
    val widgetId: Int
        get() = entity.widgetId

    /** The widget's provider and user; a change of provider is a different widget. */
    @JvmField
    val provider: ComponentRequest =
        ComponentRequest(android.content.ComponentName(entity.packageName, entity.className), batchKey.user)

    /** The widget's provider, as the widgets offered in a list name theirs. */
    val key: ComponentRequest
        get() = provider

    /**
     * "No widget" was chosen where this widget is: it goes, from the home screen's widget slot
     * too when it is there.
     */
    fun onSelected(context: Context) {
        val host = dependencies as ScrollbarHost
        if (host.itemRepository.widgetSlot.widget === this) {
            host.widgetManager.favorites.callback.model = null
        }
        host.widgetManager.cleanupWidgets(this)
    }

    /** The height the widget is shown at on the home screen, in pixels; 0 for its own height. */
    @JvmField
    var height: Int = 0

    /** The height a widget row is laid out at: the stored home-screen height, in dp. */
    val heightDp: Int
        get() = (height / dependencies.context.resources.displayMetrics.density).roundToInt()

    companion object {
        /** The item index of widgets; the item type is the widget's row id. */
        const val WIDGET_INDEX = 3
    }
}

package app.core

import android.content.SharedPreferences
import dralalio.launcher.widget.WidgetManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The floating button's settings: what a tap and a swipe up on it start (the slots of its
 * gestures), and the widget its pop-up shows.
 */
class FabSettings(val controller: AppDependencies) {
    val preferences: SharedPreferences get() = controller.preferences
    val tapAction = GestureSetting((controller as ScrollbarHost).itemRepository.buttonSlot)
    val longPressAction = GestureSetting((controller as ScrollbarHost).itemRepository.swipeUpSlot)
    val popupItem = PopupWidgetSlot(this)

    /** Deletes the pop-up's widget from the widget host and forgets it. */
    suspend fun removePopupWidgets() {
        val widget = popupItem.get() ?: return
        (controller as? ServiceModule)?.widgetManager?.deleteWidgetId(widget.widgetId)
        withContext(Dispatchers.IO) { popupItem.clear() }
    }
}

/** An action of the floating button, by [type]: one of the launcher's own actions; 4 opens Google's quick search. */
class FabAction(val controller: AppDependencies, val type: Int)

/** Puts the launcher's own action into the gesture's slot; null gives the gesture its default back. */
fun GestureSetting.update(action: FabAction?) {
    slot.item = action?.let { LauncherActionItem(it.controller, it.type) }
}

/** The widget the floating button's pop-up shows, if one was chosen. */
class PopupWidgetSlot(val fab: FabSettings) {
    fun get(): PopupWidget? {
        val preferences = fab.preferences
        val id = preferences.getInt(KEY_ID, -1)
        if (id == -1) return null
        return PopupWidget(fab, id, preferences.getInt(KEY_FLAGS, 0),
            preferences.getInt(KEY_WIDTH, 0), preferences.getInt(KEY_HEIGHT, 0))
    }

    fun set(widget: PopupWidget) {
        fab.preferences.edit()
            .putInt(KEY_ID, widget.widgetId)
            .putInt(KEY_FLAGS, widget.flags)
            .putInt(KEY_WIDTH, widget.width)
            .putInt(KEY_HEIGHT, widget.height)
            .apply()
    }

    fun clear() {
        fab.preferences.edit().remove(KEY_ID).remove(KEY_FLAGS).remove(KEY_WIDTH).remove(KEY_HEIGHT).apply()
    }

    companion object {
        const val KEY_ID = "dralalio.launcher.key.POPUP_WIDGET_ID"
        const val KEY_FLAGS = "dralalio.launcher.key.POPUP_WIDGET_FLAGS"
        const val KEY_WIDTH = "dralalio.launcher.key.POPUP_WIDGET_WIDTH"
        const val KEY_HEIGHT = "dralalio.launcher.key.POPUP_WIDGET_HEIGHT"
    }
}

/** The pop-up's widget: its widget host id, flags and size. */
class PopupWidget(val fab: FabSettings, val widgetId: Int, var flags: Int, var width: Int, var height: Int) {
    @JvmName("updateHeight")
    fun setHeight(height: Int) {
        this.height = height
    }

    suspend fun save() = withContext(Dispatchers.IO) { fab.popupItem.set(this@PopupWidget) }
}

/** The pop-up's own width, used when its widget gives none. */
class PopupSettings(val preferences: SharedPreferences) {
    var width: Int = preferences.getInt(KEY_WIDTH, 0)

    fun save() = preferences.edit().putInt(KEY_WIDTH, width).apply()

    companion object {
        const val KEY_WIDTH = "dralalio.launcher.key.POPUP_WIDTH"
    }
}

/** Changes the pop-up widget's flags and width and stores it. */
fun WidgetManager.updateWidget(widget: PopupWidget, flags: Int = widget.flags, width: Int = widget.width) {
    widget.flags = flags
    widget.width = width
    widget.fab.controller.launch { widget.save() }
}

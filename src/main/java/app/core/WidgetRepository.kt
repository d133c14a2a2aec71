package app.core

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import dralalio.launcher.savesystem.Database
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The home screen's widgets: the widget host with the widgets bound to it, the table they are
 * stored in, and the stream of model changes that handlers (OrderActionHandler) apply in order.
 */
class WidgetRepository(val dependencies: AppDependencies) {

    val widgetHost = Host(dependencies.context, dependencies.database)

    private val actionFlow = MutableSharedFlow<Action>(extraBufferCapacity = 64)

    /** Every change posted to the repository, in order. */
    val actions: SharedFlow<Action> = actionFlow

    fun host(): Host = widgetHost

    /** Hands the change to every collecting handler; false if the buffer is full. */
    fun post(action: Action): Boolean = actionFlow.tryEmit(action)

    /** A change of the stored items, applied by each handler that collects [actions]. */
    interface Action {
        /** Shows the stored entry in its current state. */
        fun update(item: InfoItem)

        /** Drops the item with this id from the model. */
        fun remove(id: ItemInfoId, immediate: Boolean)

        companion object {
            /** Drops every item of ids. Bit 2 of mask leaves immediate at its default, false. */
            @JvmStatic
            fun removeAll(action: Action, ids: List<ItemInfoId>, immediate: Boolean, mask: Int) {
                val flag = if (mask and 2 != 0) false else immediate
                ids.forEach { action.remove(it, flag) }
            }
        }
    }

    class Host(val context: Context, val storage: Database) {
        val appWidgetHost = AppWidgetHost(context, HOST_ID)
        val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

        /** The ids of the widgets bound to this host; the host lists them from Android O on. */
        fun boundWidgetIds(): IntArray =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appWidgetHost.appWidgetIds else IntArray(0)

        /** The providers of the bound widgets; ids whose provider is gone are left out. */
        fun boundWidgets(): List<ComponentName> =
            boundWidgetIds().toList().mapNotNull { appWidgetManager.getAppWidgetInfo(it)?.provider }
    }

    companion object {
        const val HOST_ID = 1024
    }
}

package app.core

import android.appwidget.AppWidgetManager
import dralalio.launcher.shortcut.AddItemActivity
import dralalio.launcher.widget.favorites
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine block for a widget pin request the user confirmed: the widget is added to the home
 * screen with the request's options (which receive its id), the request is accepted with them if
 * that worked, and the screen closes either way.
 */
class WidgetSetupBlock(private val activity: AddItemActivity, completion: Continuation<*>?) :
    (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        scope.launch {
            val services = activity.appComponent
            val request = activity.pinItemRequest
            val options = activity.extras
            val info = request.getAppWidgetProviderInfo(activity)
            // The activity is the validity check: a request gone invalid meanwhile is not added.
            val widget = if (info == null) null else services.widgetManager.addWidgetToScreen(activity,
                    WidgetItem(services, 0, info), services.favorites.callback, options, true, activity)
            if (widget != null) {
                // The system reads the bound id from the options it is accepted with.
                options.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.widgetId)
                request.accept(options)
            }
            activity.finish()
        }
        return Unit
    }
}

package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import app.core.AppDependencies
import app.core.WidgetRepository
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launcher's widget host, under the host id the widget repository lists its widgets with.
 * [listeners] holds the listeners told when the installed widget providers change.
 */
class LauncherAppWidgetHost(dependencies: AppDependencies) :
    AppWidgetHost(dependencies.context, WidgetRepository.HOST_ID) {

    /** Told when the installed widget providers changed, so lists of widgets are read again. */
    interface WidgetHostListener {
        fun onRefresh()
    }

    val listeners: MutableList<WidgetHostListener> = CopyOnWriteArrayList()

    override fun onProvidersChanged() {
        super.onProvidersChanged()
        for (listener in listeners) {
            listener.onRefresh()
        }
    }
}

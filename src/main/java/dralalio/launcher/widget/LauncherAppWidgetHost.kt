package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import app.core.AppDependencies
import app.core.WidgetRepository

/**
 * The launcher's widget host, under the host id the widget repository lists its widgets with.
 */
class LauncherAppWidgetHost(dependencies: AppDependencies) :
    AppWidgetHost(dependencies.context, WidgetRepository.HOST_ID)

package app.core

import android.appwidget.AppWidgetProviderInfo
import android.os.Process
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Brings the widget table in line with the widget host for the given providers: with [addMissing]
 * a bound widget of one of them that has no row gets one, with [removeUnbound] a row of one of
 * them whose widget is no longer bound is deleted.
 */
class WidgetMigration(
    val app: AppDependencies,
    val store: WidgetRepository,
    val widgets: List<WidgetKey>,
    val addMissing: Boolean,
    val removeUnbound: Boolean,
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        val host = store.host()
        val dao = host.storage.widgetDao()
        val boundIds = host.boundWidgetIds()
        if (addMissing) {
            for (id in boundIds) {
                val info: AppWidgetProviderInfo = host.appWidgetManager.getAppWidgetInfo(id) ?: continue
                val key = WidgetKey(info.provider.packageName, info.provider.className)
                if (key !in widgets || dao.idOf(id) != null) continue
                val user = info.profile ?: Process.myUserHandle()
                val label = info.loadLabel(app.context.packageManager) ?: ""
                dao.insert(WidgetEntity(
                    id = 0,
                    packageName = key.packageName,
                    className = key.className,
                    user = app.database.getId(user),
                    dataVersion = 0L,
                    widgetId = id,
                    label = label,
                    labelReversed = label.reversed(),
                    spanX = 0,
                    density = app.context.resources.displayMetrics.densityDpi,
                    flags = 0,
                    state = 0,
                ))
            }
        }
        if (removeUnbound) {
            for (entity in dao.all()) {
                if (WidgetKey(entity.packageName, entity.className) in widgets && entity.widgetId !in boundIds) {
                    dao.deleteById(entity.id)
                }
            }
        }
    }
}

package app.core

import android.os.Build
import androidx.core.content.edit
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Makes the app list load its entries again: every stored app record older than the time written
 * here is re-added by the sync started here, which reads label, icon and properties anew. With
 * [start] set it runs at once in the container's scope; otherwise the caller calls [run].
 */
class IconReloader(val app: AppDependencies, val scope: Scope, start: Boolean) {

    enum class Scope {
        ALL_LABELS,
        APP_ALL_PROPERTIES,
        ALL_ICONS,
    }

    init {
        if (start) {
            app.launch { run() }
        }
    }

    suspend fun run() = withContext(Dispatchers.IO) {
        app.preferences.edit {
            putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", System.currentTimeMillis())
            // The labels follow the system locale and SDK level; LauncherStartup compares this
            // value to decide whether they need reloading.
            if (scope == Scope.ALL_LABELS) {
                putString("dralalio.launcher.key.SYSTEM_STATE", systemState(app))
            }
        }
        // Syncs now if the package monitor runs; otherwise the next start's sync picks it up
        (app as? ScrollbarHost)?.shortcutManager?.refresh()
    }

    companion object {
        fun systemState(app: AppDependencies): String {
            val locales = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                app.context.resources.configuration.locales.toLanguageTags()
            } else {
                Locale.getDefault().toString()
            }
            return "$locales-${Build.VERSION.SDK_INT}-1"
        }
    }
}

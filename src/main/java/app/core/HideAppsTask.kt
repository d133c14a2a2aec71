package app.core

import kotlinx.coroutines.CoroutineScope

/**
 * Lists the hidden apps on a selection page, under their own header, so they can be chosen too.
 */
class HideAppsTask(private val section: AppSelectionSection) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        section.showHiddenApps = true
        section.reload()
    }
}

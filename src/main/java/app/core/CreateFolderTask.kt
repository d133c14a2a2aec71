package app.core

import kotlinx.coroutines.CoroutineScope

/**
 * Makes a new folder in the page's list and opens the page that chooses its apps; once it holds
 * apps the list shows it under the folders.
 */
class CreateFolderTask(private val section: AppSelectionSection) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val host = section.launcher
        host.appRegistry.createFolder(null, emptyList()) { folder ->
            section.getManager().open(FolderSection(host, folder))
        }
    }
}

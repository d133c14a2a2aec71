package app.core

import kotlinx.coroutines.launch

/**
 * Creates a folder once the permission dialog that held the home screen's work back has ended.
 */
class CreateFolderAction(
    private val host: ScrollbarHost,
    private val section: AppSelectionSection,
) : Runnable {
    override fun run() {
        host.launch(block = CreateFolderTask(section))
    }
}

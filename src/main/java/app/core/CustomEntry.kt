package app.core

import android.os.Process
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.savesystem.Folder
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * An entry of the lists that the user made: a folder (a row of the Folder table) holding apps.
 * Its id is the row's, in the folder index (1), and its key is its own, so its drawer and its
 * dots are its apps'.
 */
class CustomEntry(
    @JvmField val registry: AppRegistry,
    @JvmField val folder: Folder,
) : LauncherEntry(BatchKey(folder.packageName, Process.myUserHandle()), ItemInfoId(FOLDER_INDEX, folder.id)) {

    /** The folder's apps, a list within the favourites. */
    val contents: AppRegistry.FolderList by lazy { AppRegistry.FolderList(registry, this) }

    override val key: Any
        get() = itemId

    val flags: Int
        get() = folder.flags

    /** The name the folder was made with, or null for the folders' own name. */
    val label: String?
        get() = folder.label

    fun isFolder(): Boolean = true

    fun isEmptyFolder(): Boolean = registry.getDrawer(this, true) == null

    /**
     * Asks before the folder leaves the list it is in; a folder that holds no apps goes without
     * asking. True when it may go: it is then deleted.
     */
    suspend fun confirmRemoval(host: ScrollbarHost, force: Boolean): Boolean {
        val confirmed = force || isEmptyFolder() || suspendCancellableCoroutine { cont ->
            host.dialogManager.show(true, false) {
                setTitle(R.string.folder_remove_title)
                ConfirmableAction.Builder.setMessage(this, R.string.folder_remove_message, false, 2)
                ConfirmableAction.Builder.`setButtons$default`(this, R.string.folder_remove_button, 0, 0,
                    { sheet: SimpleDialogSheet, _: View? ->
                        if (cont.isActive) cont.resume(true)
                        host.dialogManager.tryDismiss(sheet.dialog)
                    }, 6)
                setButtonAction(R.string.button_cancel) { sheet, _ ->
                    host.dialogManager.tryDismiss(sheet.dialog)
                }
                // Closed any other way, the folder stays
                setOnDialogClosed { _, _ -> if (cont.isActive) cont.resume(false) }
            }
        }
        if (confirmed) {
            registry.deleteFolder(this)
        }
        return confirmed
    }

    /** Opening a folder shows its apps in a sheet; a tap on one starts it. */
    override fun launch(host: Any?, view: View?): Boolean {
        val services = host as? ScrollbarHost ?: return false
        val context = services.context
        services.dialogManager.enqueue<Any>(false) {
            title = this@CustomEntry.title
            for (app in contents.items) {
                BottomSheet.Builder.addTileDefault(this, BottomSheet.TileStyle.NO_INDICATOR, app, 0, app.title, 0, null,
                    { tile: View? ->
                        services.dialogManager.dismiss(false)
                        app.launch(services, tile ?: view)
                        Unit
                    }, null, false, true, 16 or 128, null)
            }
            if (contents.items.isEmpty()) {
                addMessage(context.getText(R.string.folder_empty), false)
            }
        }
        return true
    }

    companion object {
        /** The index of folders in the item ids. */
        const val FOLDER_INDEX = 1
    }
}

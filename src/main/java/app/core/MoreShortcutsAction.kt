package app.core

import android.view.View
import dralalio.launcher.R

/**
 * Offers the shortcuts of the apps a selection page lists, more than the page shows, in a sheet:
 * checking one adds it to the page's choice, unchecking takes it out.
 */
open class MoreShortcutsAction(
    @JvmField val host: ScrollbarHost,
    @JvmField val section: AppSelectionSection,
) : Runnable {

    /** The apps whose shortcuts are offered. */
    open fun sources(): List<ItemBase> = host.appRegistry.allApps().filter { section.isSelectable(it) }

    override fun run() {
        val shortcuts = sources().flatMap { queryShortcuts(host.appRegistry, host, it, false, true, Int.MAX_VALUE) }
            .filter { section.isSelectable(it) }
        host.dialogManager.enqueue<Any>(false) {
            setTitle(R.string.category_shortcuts)
            for (shortcut in shortcuts) {
                BottomSheet.Builder.addCheckboxDefault(this, shortcut, 0, shortcut.title, 0, null,
                    { _: View? ->
                        section.toggleSelection(shortcut, shortcut !in section.selectedApps, section.selectionTracker)
                        section.reload()
                        Unit
                    }, null, shortcut in section.selectedApps, 0, null)
            }
            if (shortcuts.isEmpty()) {
                addMessage(host.context.getText(R.string.shortcuts_none), false)
            }
        }
    }
}

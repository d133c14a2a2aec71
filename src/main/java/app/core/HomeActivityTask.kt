/*
 * Collects the actions from dependencies.networkMonitor.run and turns each one into a change to
 * the section list, its scrollbar, the widget host or a reload. collect suspends until that flow
 * ends, so this function returns only then. Actions not named in the when are ignored.
 */
package app.core

import androidx.recyclerview.widget.LinearLayoutManager
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.flow.FlowCollector

suspend fun HomeActivity.homeActivityTask() {
    val collectOpenRequests = FlowCollector<TabAction> action@{
        when (it) {
            TabAction.DESKTOP_ON_DESTROY -> {
                sectionScrollbarController.recyclerView.layoutManager
                    ?.smoothScrollToPosition(sectionScrollbarController.recyclerView, null, 0)
            }
            TabAction.DESKTOP_ON_PAUSE -> {
                sectionScrollbarController.stopDrag(false)
            }
            TabAction.DESKTOP_ON_RESUME -> {
                sectionScrollbarController.updateSections()
            }
            TabAction.DESKTOP_FORCE_REFRESH -> {
                val openedGroup = dependencies.openedGroup
                val sectionHeader = openedGroup.groupItem
                // With no group item recorded there is nothing to close, so the action stops here
                // and leaves the stored tile alone.
                if (sectionHeader == null) {
                    return@action
                }
                val oldSectionTile = openedGroup.tile
                if (oldSectionTile != null) {
                    openedGroup.parent.detach(oldSectionTile)
                    // The header's row is looked up after its tile is detached. indexOfFirst gives
                    // -1 when no row matches, and then the scroll is skipped.
                    val index = openedGroup.rows.all.indexOfFirst { it is GroupItem && it.info == sectionHeader }
                    if (index >= 0) {
                        val layoutManager = sectionScrollbarController.recyclerView.layoutManager as? LinearLayoutManager
                        // Puts the header row at the scrollbar controller's scrollOffset, so the
                        // list keeps its place once the tile is gone.
                        layoutManager?.scrollToPositionWithOffset(index, sectionScrollbarController.scrollOffset)
                    }
                    openedGroup.tile = null
                }
                // Both tile and groupItem end up null, so a repeated refresh returns early at the
                // check above.
                openedGroup.groupItem = null
            }
            TabAction.DESKTOP_DISABLE_INTERCEPT -> {
                widgetController.widgetHost.requestDisallowInterceptTouchEvent(true)
            }
            TabAction.DESKTOP_ENABLE_INTERCEPT -> {
                widgetController.widgetHost.requestDisallowInterceptTouchEvent(false)
            }
            TabAction.DESKTOP_LOADING -> {
                // Reloads only while isAttached; the loading action passes true as the first
                // argument, the ready action false.
                if (isAttached) {
                    reload(true, false)
                }
            }
            TabAction.DESKTOP_ON_READY -> {
                if (isAttached) {
                    reload(false, false)
                }
            }
            TabAction.DESKTOP_WALLPAPER_CHANGE -> {
                widgetController.widgetHost.positionFrame(0)
            }
            else -> Unit
        }
    }
    dependencies.networkMonitor.run.collect(collectOpenRequests)
}

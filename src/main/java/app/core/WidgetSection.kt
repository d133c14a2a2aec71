/*
 * Builds the widget-choice part of an app options list. It loads widget items for a set of batch
 * keys off the main thread, matches one of them to the section's current child, and lists them
 * under one header with a "no widget" row first. Choosing a row in the suggestionFlag group either
 * calls onSelected on the current child or asks the widget manager to add the chosen widget to the
 * screen. startIfNeeded registers as a host listener and loads, and onDetach removes the listener.
 * Loading and header building do nothing unless isSafeModeOff() returns true.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.LauncherAppWidgetHost
import dralalio.launcher.widget.WidgetManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class WidgetSection(
    services: ScrollbarHost,
    group: BatchGroup,
    val section: ChildListNode,
    canEdit: Boolean = true,
    showShortcuts: Boolean = true,
    showFolders: Boolean = true,
) : AppSelectionSection(services, group, canEdit, showShortcuts, showFolders, true),
    LauncherAppWidgetHost.WidgetHostListener {

    /**
     * Null until updateSelectedItem first runs. After that it is either one of items or
     * noWidgetItem.
     */
    var selectedItem: ItemBase? = null
    val noWidgetItem = PlaceholderItem(
        services,
        R.string.no_widget,
        icon = R.drawable.ic_block_white_24dp,
        onAction = NoWidgetAction,
        flags = 22
    )
    val headerItem =
        TitleItem(
            obtainContext().getDrawable(R.drawable.ic_widget_small_24dp),
            services.context.getString(R.string.app_options_select_widget)
        )

    val selectWidgetButton = ActionItem(
        services, R.string.app_options_select_widget, icon = R.drawable.ic_widget_24dp,
        onAction = SelectWidgetAction(this),
        headerItem = advancedHeader
    )

    val moreWidgetsButton = ActionItem(
        services, R.string.app_options_select_more_widgets, icon = R.drawable.ic_expand_more_24dp,
        onAction = MoreWidgetsAction(this),
        headerItem = headerItem,
        flags = 28
    )

    val widgetManager = services.widgetManager

    /**
     * Passed as the facet of every widget row. applySelection only reacts to selections made with
     * this exact holder.
     */
    val suggestionFlag = FlagHolder(true, 0)

    /**
     * Replaced as a whole on each load. Header building and selection matching read it.
     */
    var items = emptyList<WidgetItem>()


    override fun startIfNeeded() {
        super.startIfNeeded()
        widgetManager.appWidgetHost.listeners.add(this)
        // Passing true also recomputes selectedItem once the items arrive.
        loadWidgets(true)
    }

    override fun onDetach() {
        super.onDetach()
        widgetManager.appWidgetHost.listeners.remove(this)
    }

    override fun onRefresh() {
        // A refresh reloads the widgets but keeps the current selectedItem.
        loadWidgets(false)
    }

    fun getSelectedWidgetInfo(): ItemModel? {
        return section.getCastChild()
    }

    open fun getWidgetKeys() = emptyList<BatchKey>()
    fun loadWidgets(updateSelection: Boolean) {
        scope.launch {
            if (!widgetManager.isSafeModeOff()) {
                return@launch
            }
            // Copied into a mutable list so the selected key can be appended without touching what
            // getWidgetKeys returned.
            val keys = ArrayList<BatchKey>(getWidgetKeys())
            val selectedKey = getSelectedWidgetInfo()?.batchKey
            // the selected widget's key is appended when it is not among the keys yet
            val widgetKey = if (selectedKey == null) {
                null
            } else {
                selectedKey.takeIf { !keys.contains(it) }
            }
            if (widgetKey != null) {
                keys.add(widgetKey)
            }

            items = withContext(Dispatchers.IO) {
                buildList {
                    // Each getWidgetItems call receives the number of items gathered so far. For
                    // example, if the first key yields 3 items, the second call gets total = 3.
                    var total = 0
                    for (key in keys) {
                        val items = widgetManager
                            .getWidgetItems(context, key, false, total)
                        total += items.size
                        addAll(items)
                    }
                }
            }
            // The selection is only recomputed when asked. Otherwise a reload keeps the current
            // selectedItem object.
            if (updateSelection) {
                updateSelectedItem()
            }
            refreshSection()
        }
    }

    override fun addHeaderItems(builder: SectionListBuilder, list: List<ItemBase>) {
        if (!widgetManager.isSafeModeOff()) {
            return
        }
        val selectedItem = selectedItem
        // With no widgets and nothing chosen, no header rows are added. onSuggestionsReady then
        // puts selectWidgetButton at the top instead.
        if (items.isEmpty() && selectedItem == noWidgetItem) {
            return
        }
        builder.apply {
            addItemWithHeader(
                noWidgetItem, 5, headerItem, facet = suggestionFlag,
                isSelected = noWidgetItem == selectedItem
            )
            // Counts the selected row and the other widgets together. With a selected widget, at
            // most 7 others follow it; without one, up to 8 are added.
            var addCount = 0
            if (selectedItem != null && selectedItem != noWidgetItem) {
                addItemWithHeader(
                    selectedItem, 3, headerItem, facet = suggestionFlag,
                    isSelected = true
                )
                addCount = 1
            }
            for (widget in this@WidgetSection.items) {
                // Skipped because the selected widget was already added above with isSelected set.
                if (widget == selectedItem) {
                    continue
                }
                addItemWithHeader(
                    widget, 3, headerItem, facet = suggestionFlag,
                    isSelected = false
                )
                addCount++
                if (addCount >= 8) {
                    break
                }
            }
            // Added after the rows every time this point is reached, even when the list was cut
            // off at the cap.
            add(moreWidgetsButton)
        }
    }

    override fun applySelection(item: ItemBase, selected: Boolean, flag: FlagHolder) {
        super.applySelection(item, selected, flag)
        if (flag == suggestionFlag) {
            when (item) {
                noWidgetItem -> {
                    getSelectedWidgetInfo()?.apply {
                        onSelected(this@WidgetSection.context)
                    }
                }

                is WidgetItem -> {
                    val info = getSelectedWidgetInfo()
                    // If the chosen widget has the same key as the current child, nothing is added
                    // again.
                    if (info?.key == item.key) {
                        return
                    }
                    screen.launch {
                        // Runs in the screen's coroutine scope, so the section's own scope does
                        // not carry the add.
                        widgetManager.addWidgetToScreen(screen, item, section)
                    }
                }

                else -> throw SwitchCaseException(item)
            }
        }
    }

    override fun onDataSetChanged(
        type: BatchGroup,
        previous: List<ItemBase>,
        current: List<ItemBase>,
        added: Collection<ItemBase>,
        removed: Collection<ItemBase>,
        emptyList: Boolean,
    ) {
        // A change in the section's own group may replace its child, so the selection is
        // recomputed and the section is redrawn.
        if (type == section) {
            updateSelectedItem()
            refreshSection()
        } else {
            super.onDataSetChanged(type, previous, current, added, removed, emptyList)
        }
    }

    override fun onSuggestionsReady(list: MutableList<EpoxyModel>) {
        if (items.isEmpty() && selectedItem == noWidgetItem) {
            list.add(0, selectWidgetButton)
        }
    }

    fun updateSelectedItem() {
        val selected = getSelectedWidgetInfo()
        // Falls back to noWidgetItem when no loaded item's key equals the current child's key.
        selectedItem = items.find { it.key == selected?.key }
            ?: noWidgetItem
    }

    /** A row of the page's widgets, checked in their own group ([facet]). */
    private fun SectionListBuilder.addItemWithHeader(item: ItemBase, position: Int, header: TitleItem, facet: FlagHolder,
                                            isSelected: Boolean) =
        addApp(this, item, position, header, false, facet, isSelected)

    companion object
}

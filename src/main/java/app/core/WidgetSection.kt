package app.core

import dralalio.launcher.R
import app.core.ScrollbarHost as ServiceModule
import app.core.TitleItem as HeaderItem
import app.core.ItemBase as SectionItem
import app.core.SectionListBuilder as Listeners
import app.core.EpoxyModel as ActionEntry
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.LauncherAppWidgetHost
import dralalio.launcher.widget.WidgetManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class WidgetSection(
    s: ServiceModule,
    flt: BatchGroup,
    val section: ChildListNode,
    z: Boolean = true,
    z1: Boolean = true,
    z2: Boolean = true,
) : AppSelectionSection(s, flt, z, z1, z2, true),
    LauncherAppWidgetHost.WidgetHostListener {

    var selectedItem: SectionItem? = null
    val noWidgetItem = PlaceholderItem(
        s,
        R.string.no_widget,
        icon = R.drawable.ic_block_white_24dp,
        onAction = NoWidgetAction,
        flags = 22
    )
    val headerItem =
        HeaderItem(
            obtainContext().getDrawable(R.drawable.ic_widget_small_24dp),
            s.context.getString(R.string.app_options_select_widget)
        )

    val selectWidgetButton = ActionItem(
        s, R.string.app_options_select_widget, icon = R.drawable.ic_widget_24dp,
        onAction = SelectWidgetAction(this),
        headerItem = advancedHeader
    )

    val moreWidgetsButton = ActionItem(
        s, R.string.app_options_select_more_widgets, icon = R.drawable.ic_expand_more_24dp,
        onAction = MoreWidgetsAction(this),
        headerItem = headerItem,
        flags = 28
    )

    val widgetManager = s.widgetManager

    val suggestionFlag = FlagHolder(true, 0)

    var items = emptyList<WidgetItem>()


    override fun startIfNeeded() {
        super.startIfNeeded()
        // Registered before loading and removed in onDetach, so host events stop once the section
        // is detached.
        widgetManager.appWidgetHost.database.add(this)
        loadWidgets(true)
    }

    override fun onDetach() {
        super.onDetach()
        widgetManager.appWidgetHost.database.remove(this)
    }

    override fun onRefresh() {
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
            // Adding the selected widget's key makes sure updateSelectedItem can find the selected
            // widget among the items.
            val keys = ArrayList<BatchKey>(getWidgetKeys())
            val widget = getSelectedWidgetInfo()?.batchKey
            // the selected widget's key is appended when it is not among the keys yet
            val widgetKey = if (widget == null) {
                null
            } else {
                widget.takeIf { !keys.contains(it) }
            }
            if (widgetKey != null) {
                keys.add(widgetKey)
            }

            // Widget items are built on the io dispatcher and then assigned back in the scope's
            // own context, so populate and updateSelectedItem read a finished list.
            items = withContext(Dispatchers.IO) {
                buildList {
                    var total = 0
                    for (key in keys) {
                        // total is the running count of items already collected and is passed on
                        // each call. If the first key yields 3 items, the second call gets 3.
                        val items = widgetManager
                            .getWidgetItems(context, key, false, total)
                        total += items.size
                        addAll(items)
                    }
                }
            }
            if (updateSelection) {
                updateSelectedItem()
            }
            refreshSection()
        }
    }

    override fun addHeaderItems(a: Listeners, list: List<SectionItem>) {
        if (!widgetManager.isSafeModeOff()) {
            return
        }
        val selectedItem = selectedItem
        // With no widgets and nothing selected, the section stays empty and addActionButtons puts
        // selectWidgetButton first instead.
        if (items.isEmpty() && selectedItem == noWidgetItem) {
            return
        }
        a.apply {
            addItemWithHeader(
                noWidgetItem, 5, headerItem, facet = suggestionFlag,
                isSelected = noWidgetItem == selectedItem
            )
            // The selected widget counts toward the cap of 8, so there is 1 selected plus up to 7
            // others, and the no-widget entry comes on top.
            var addCount = 0
            if (selectedItem != null && selectedItem != noWidgetItem) {
                addItemWithHeader(
                    selectedItem, 3, headerItem, facet = suggestionFlag,
                    isSelected = true
                )
                addCount = 1
            }
            for (widget in this@WidgetSection.items) {
                // The selected widget was already added above, so it is skipped here to avoid
                // listing it twice.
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
            add(moreWidgetsButton)
        }
    }

    override fun applySelection(item: SectionItem, z: Boolean, flag: FlagHolder) {
        super.applySelection(item, z, flag)
        if (flag == suggestionFlag) {
            when (item) {
                noWidgetItem -> {
                    getSelectedWidgetInfo()?.apply {
                        onSelected(this@WidgetSection.context)
                    }
                }

                is WidgetItem -> {
                    val info = getSelectedWidgetInfo()
                    // Picking the widget that is already placed does nothing, so the same widget
                    // is not added again.
                    if (info?.key == item.key) {
                        return
                    }
                    screen.launch {
                        val p = widgetManager.addWidgetToScreen(screen, item, section)
                        "new widget: $p"
                        val refs = AppListRepository.snapshots
                    }
                }

                else -> throw SwitchCaseException(item)
            }
        }
    }

    override fun onDataSetChanged(
        flt: BatchGroup,
        list: List<SectionItem>,
        list1: List<SectionItem>,
        collection: Collection<SectionItem>,
        collection1: Collection<SectionItem>,
        z: Boolean,
    ) {
        // Only changes to this section's own node recompute the selection. Every other group is
        // handled by the parent.
        if (flt == section) {
            updateSelectedItem()
            refreshSection()
        } else {
            super.onDataSetChanged(flt, list, list1, collection, collection1, z)
        }
    }

    override fun onSuggestionsReady(list: MutableList<ActionEntry>) {
        if (items.isEmpty() && selectedItem == noWidgetItem) {
            list.add(0, selectWidgetButton)
        }
    }

    fun updateSelectedItem() {
        val selected = getSelectedWidgetInfo()
        // Falls back to noWidgetItem when nothing is selected or the selected key is not among the
        // loaded items.
        selectedItem = items.find { it.key == selected?.key }
            ?: noWidgetItem
    }

    /** A row of the page's widgets, checked in their own group ([facet]). */
    private fun Listeners.addItemWithHeader(item: SectionItem, position: Int, header: HeaderItem, facet: FlagHolder,
                                            isSelected: Boolean) =
        addApp(this, item, position, header, false, facet, isSelected)

    companion object
}

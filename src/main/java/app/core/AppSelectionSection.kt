/*
 * Builds and maintains a checkable list of apps, shortcuts and folders that edits the selection
 * held by a BatchGroup. The list of chosen entries lives in selectedApps. startIfNeeded seeds it
 * from selectionState.selected, toggleSelection and moveItem change it, and onDataSetChanged and
 * onItemsUpdated keep it in step with outside changes. stopCollecting writes it back through
 * selectionState.notify. collectSource rebuilds every row on Dispatchers.Default from snapshots of
 * that list, and subclasses steer the result through the open hooks for extra rows, filtering,
 * suggestions and an extra group.
 */
package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The id array holds the state's own id only when parentId is 0, and it always holds 9. For
 * example, parentId 0 with id 5 gives [5, 9], while parentId 3 gives [9]. isNested defaults to
 * true for any state with a non-zero parentId.
 */
abstract class AppSelectionSection(
    services: ScrollbarHost,
    val selectionState: BatchGroup,
    val canEdit: Boolean = true,
    val showShortcuts: Boolean = true,
    val showFolders: Boolean = true,
    isNested: Boolean = selectionState.parentId != 0,
) : ChannelCollector(
    services,
    HomeTarget.EDIT_FEED,
    // The state's own id only counts for top-level states
    listOfNotNull(if (selectionState.parentId == 0) selectionState.id else null, 9).toIntArray(),
    isNested,
), CheckedTextControl {

    /**
     * The app's services; the same object the section was made with.
     */
    val launcher: ScrollbarHost
        get() = owner

    /**
     * The context the section's icons are themed with.
     */
    val themedContext: Context
        get() = context

    /**
     * Read only in collectSource, so a change shows after the next rebuild. When true, hidden apps
     * are listed under blacklistHeader; when false, hideAppsOption is offered instead.
     */
    var showHiddenApps: Boolean = false

    /**
     * Set by collectSource to the number of selectable candidates, not to the total number of rows
     * built.
     */
    var itemCount = 0

    val singleSelect: Boolean = selectionState is SingleSelectionState

    /**
     * toggleSelection ignores any tracker other than this one, and applySelection only flips rows
     * that carry the same tracker.
     */
    val selectionTracker: FlagHolder = FlagHolder(singleSelect, 0)

    /**
     * Order matters here: rows under currentHeader follow it, and moveItem swaps entries inside
     * it.
     */
    val selectedApps: MutableList<ItemBase> = ArrayList<ItemBase>()

    private val allowHide = true

    private val extraItems: List<EpoxyModel> = emptyList()
    /**
     * These rows go right after the top spacer, and getHeaderInfo shows a badge of 1 when the
     * first of them is an ActionItem.
     */
    open fun getExtraItems(): List<EpoxyModel> = extraItems

    private var checkIcon: Drawable = IconDrawable(themedContext, R.drawable.ic_done_24dp)

    val currentHeader = TitleItem(
        themedContext.getDrawable(R.drawable.ic_done_24dp),
        services.context.getString(R.string.section_current_selection),
    )

    val suggestionsHeader = TitleItem(
        themedContext.getDrawable(R.drawable.ic_suggestion),
        services.context.getString(R.string.add_favorites_suggestions_title),
    )

    val advancedHeader = TitleItem(
        themedContext.getDrawable(R.drawable.ic_add_24dp),
        services.context.getString(R.string.pref_advanced),
    )

    val blacklistHeader = TitleItem(
        themedContext.getDrawable(R.drawable.ic_eye_crossed_24dp),
        services.context.getString(R.string.category_blacklist),
    )

    val shortcutsHeader = TitleItem(
        themedContext.getDrawable(R.drawable.ic_link_diagonal),
        services.context.getString(R.string.category_shortcuts),
    )

    /**
     * Added to the option rows at the end only when showShortcuts is set and no visible shortcut
     * was found.
     */
    val addShortcutOption: SelectionOption = SelectionOption(
        services,
        R.string.pref_add_shortcut,
        iconRes = R.drawable.ic_link_diagonal,
        header = advancedHeader,
        onClick = { _, host, _, _, _ ->
            host.appRegistry.runWhenReady(AddShortcutAction(host, this@AppSelectionSection))
        }
    )

    /**
     * Unlike the other options, this row is added directly after the shortcut rows rather than
     * joining the trailing options.
     */
    val moreShortcutsOption: SelectionOption = SelectionOption(
        services,
        R.string.app_options_select_more_shortcuts,
        iconRes = R.drawable.ic_expand_more_24dp,
        header = shortcutsHeader,
        indent = 28,
        onClick = { _, host, _, _, _ ->
            host.appRegistry.runWhenReady(MoreShortcutsAction(host, this@AppSelectionSection))
        }
    )

    val createFolderOption: SelectionOption = SelectionOption(
        services,
        R.string.pop_up_folder_create,
        iconRes = R.drawable.ic_folder_create_24dp,
        header = advancedHeader,
        onClick = { _, host, _, _, _ ->
            if (host.settings.get().permissionGranted) {
                // With permission granted, the folder task runs at once in a coroutine.
                launcher.launch(block = CreateFolderTask(this@AppSelectionSection))
            } else {
                // Without permission, a request is made and CreateFolderAction is passed along
                // with it.
                host.databaseHelper.requestPermission(true, CreateFolderAction(host, this@AppSelectionSection))
            }
        }
    )

    /**
     * Offered only when hidden apps exist, canHide() is true and showHiddenApps is false.
     */
    val hideAppsOption: SelectionOption = SelectionOption(
        services,
        R.string.hide_apps_select,
        iconRes = R.drawable.ic_eye_crossed_24dp,
        header = advancedHeader,
        onClick = { _, host, _, _, _ ->
            host.launch(block = HideAppsTask(this@AppSelectionSection))
        }
    )

    /**
     * Throws IllegalStateException during construction if a single-select state is combined with
     * canEdit.
     */
    init {
        // A single selection cannot be reordered
        check(!(singleSelect && canEdit))
    }

    // position tells ItemIds which group the row belongs to
    fun addApp(
        builder: SectionListBuilder,
        app: ItemBase,
        position: Int,
        header: TitleItem? = app.header,
        draggable: Boolean = false,
        tracker: FlagHolder = selectionTracker,
        checked: Boolean = selectedApps.contains(app),
    ) {
        // The same app can appear in several groups, so the position keeps their ids apart.
        // Candidates and hidden apps use 0, selection and suggestions 1, folders and shortcuts 2,
        // and the extra group 4.
        val id = ItemIds.forApp(app, position)
        builder.add(AppSelectionItem(launcher, app, this, checked, id, header, tracker, draggable))
    }

    override suspend fun collectSource() {
        // Snapshots are taken on the calling thread, so the background block never reads
        // selectedApps or the extra items while they change.
        val currentSelection = ArrayList(selectedApps)
        val extras = ArrayList(getExtraItems())
        val repository = launcher.repository
        val stateItems = selectionState.selected
        val (builder, count) = withContext(Dispatchers.Default) {
            // When hiding is allowed, only visible apps are offered; otherwise every app from the
            // registry is a candidate.
            val source = if (canHide()) repository.visibleApps() else launcher.appRegistry.allApps()
            val candidates = source.filter { isSelectable(it) }
            val suggestions = getSuggestions(candidates)
            val merged = (stateItems + suggestions).filter { isSelectable(it) }
            // State items missing from selectedApps land here too. For example, state [A, B],
            // selected [A] and suggestions [C] give newSuggestions [B, C].
            val newSuggestions = merged.filter { !currentSelection.contains(it) }
            // The size passed in is candidates plus new suggestions plus 2.
            val collector = SectionListBuilder(launcher, candidates.size + newSuggestions.size + 2)
            collector.add(SpacerItem(launcher, launcher.layout.headerHeight()))
            for (item in extras) {
                collector.add(item)
            }
            addHeaderItems(collector, merged)
            for (app in currentSelection) {
                // Only rows of the current selection can be dragged, and only when canEdit is set.
                addApp(collector, app, 1, currentHeader, canEdit)
            }
            for (app in newSuggestions) {
                addApp(collector, app, 1, suggestionsHeader)
            }
            val extraGroup = addShortcutOptionLoader(candidates)
            if (extraGroup != null) {
                // Extra-group entries already shown as suggestions or as selected are dropped.
                val groupApps = extraGroup.first.filter {
                    isSelectable(it) && !newSuggestions.contains(it) && !currentSelection.contains(it)
                }
                val groupHeader = extraGroup.second
                for (app in groupApps) {
                    addApp(collector, app, 4, groupHeader)
                }
            }
            // Every candidate is listed again here, including those shown above; position 0 keeps
            // their ids distinct.
            for (app in candidates) {
                addApp(collector, app, 0)
            }
            val options = ArrayList<EpoxyModel>()
            if (showFolders) {
                val folderHeader = launcher.sectionHeaders.folderHeader
                // Folders come from the state's items, and only non-empty folders get a row.
                for (app in stateItems) {
                    if (app is CustomEntry && app.isFolder() && !app.isEmptyFolder()) {
                        addApp(collector, app, 2, folderHeader)
                    }
                }
                options.add(createFolderOption)
            }
            if (showShortcuts) {
                val shortcuts = ArrayList<ItemBase>()
                // Each ActivityEntry contributes at most 3 of its queried shortcuts, and
                // non-folder CustomEntry items count as shortcuts themselves. After duplicates and
                // unselectable items are removed, at most 8 are shown.
                for (app in merged.sortedWith(ItemBase.COMPARATOR)) {
                    if (app is ActivityEntry) {
                        shortcuts.addAll(queryShortcuts(launcher.appRegistry, launcher, app, false, true, 4).take(3))
                        continue
                    }
                    if (app is CustomEntry && !app.isFolder()) {
                        shortcuts.add(app)
                    }
                }
                val visibleShortcuts = shortcuts.distinct().filter { isSelectable(it) }.take(8)
                if (visibleShortcuts.isNotEmpty()) {
                    for (app in visibleShortcuts) {
                        addApp(collector, app, 2, shortcutsHeader)
                    }
                    collector.add(moreShortcutsOption)
                } else {
                    options.add(addShortcutOption)
                }
            }
            val hiddenApps = launcher.repository.hiddenApps()
            if (hiddenApps.isNotEmpty() && canHide()) {
                if (showHiddenApps) {
                    for (app in hiddenApps.filter { isSelectable(it) }) {
                        addApp(collector, app, 0, blacklistHeader)
                    }
                } else {
                    options.add(hideAppsOption)
                }
            }
            // Subclasses may add to or change the options before they are appended as the last
            // rows.
            onSuggestionsReady(options)
            for (option in options) {
                collector.add(option)
            }
            // The count of selectable candidates travels back with the built rows
            Pair(collector, candidates.size)
        }
        // The built rows and positions replace the old ones only after the background block
        // returns.
        items = builder.entries
        positions = builder.buildPositions()
        itemCount = count
    }

    override fun startIfNeeded() {
        super.startIfNeeded()
        selectedApps.clear()
        // Each start discards local changes and reloads the state's saved selection.
        selectedApps.addAll(selectionState.selected)
    }

    /**
     * Used to filter candidates, merged suggestions, extra-group entries, shortcuts and hidden
     * apps.
     */
    open fun isSelectable(app: ItemBase): Boolean {
        return true
    }

    open fun applySelection(
        app: ItemBase,
        selected: Boolean,
        tracker: FlagHolder,
    ) {
        // Every row showing this app with the same tracker is flipped and notified with payload 1,
        // so an app shown in several groups stays consistent.
        for (index in items.indices) {
            val item = items[index]
            if (item is ToggleableItem && item.app == app && item.tracker == tracker) {
                item.toggle()
                adapter.notifyItemChanged(index, 1)
            }
        }

        if (selected) {
            // In single-select mode a new pick replaces the old one, and deselecting is ignored.
            if (singleSelect) {
                selectedApps.clear()
            }
            if (app !in selectedApps) {
                selectedApps.add(app)
                refreshHeader()
            }
        } else if (!singleSelect && selectedApps.remove(app)) {
            refreshHeader()
        }
    }

    /**
     * A move succeeds only when both rows hold apps from the selection. The two rows are swapped
     * rather than shifted, and selectedApps is swapped at the matching indices.
     */
    override fun moveItem(from: Int, to: Int): Boolean {
        if (!canEdit) {
            return false
        }
        val fromEntry = items[from] as? SelectionEntry ?: return false
        val toEntry = items[to] as? SelectionEntry ?: return false
        val oldIndex = selectedApps.indexOf(fromEntry.app)
        val newIndex = selectedApps.indexOf(toEntry.app)
        if (fromEntry.app in selectedApps && toEntry.app in selectedApps) {
            java.util.Collections.swap(items, from, to)
            java.util.Collections.swap(selectedApps, oldIndex, newIndex)
            adapter.notifyItemMoved(from, to)
            return true
        }
        return false
    }

    /**
     * Returns the first 10 candidates in ItemBase.COMPARATOR order, or fewer if there are fewer
     * candidates.
     */
    open fun getSuggestions(apps: List<ItemBase>): List<ItemBase> {
        val sorted = ArrayList(apps)
        sorted.sortWith(ItemBase.COMPARATOR)
        return sorted.take(10)
    }

    open fun addHeaderItems(builder: SectionListBuilder, apps: List<ItemBase>) {}

    override fun getCheckIcon(): Drawable = checkIcon

    /**
     * Two sections are equal when the superclass agrees and they edit the same selectionState;
     * hashCode combines the same two parts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AppSelectionSection) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        if (selectionState != other.selectionState) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return selectionState.hashCode() + super.hashCode() * 31
    }

    override fun toggleSelection(app: ItemBase, selected: Boolean, tracker: FlagHolder) {
        if (tracker != selectionTracker) {
            return
        }
        // Selecting a CustomEntry whose flags are 0 waits until the app registry is ready before
        // applying.
        if (selected && app is CustomEntry && app.flags == 0) {
            launcher.appRegistry.runWhenReady { applySelection(app, selected, tracker) }
            return
        }
        if (!selected && app is CustomEntry) {
            // Deselecting a CustomEntry first asks for confirmation in a coroutine, and nothing
            // changes unless confirmRemoval returns true.
            launcher.launch {
                if (app.confirmRemoval(launcher, false)) {
                    applySelection(app, selected, tracker)
                }
            }
            return
        }
        applySelection(app, selected, tracker)
    }

    override fun getHeaderInfo(): SectionTitle {
        val size = selectedApps.size
        val resources = launcher.context.resources
        // The title is the plural string chosen by the number currently selected.
        val title = resources.getQuantityString(R.plurals.select_apps, size, size)
        val badge = if (getExtraItems().firstOrNull() is ActionItem) 1 else null
        return SectionTitle(title, badge = badge)
    }

    open fun addShortcutOptionLoader(data: List<ItemBase>): Pair<List<ItemBase>, TitleItem>? {
        return null
    }

    override fun onDataSetChanged(
        type: BatchGroup,
        previous: List<ItemBase>,
        current: List<ItemBase>,
        added: Collection<ItemBase>,
        removed: Collection<ItemBase>,
        emptyList: Boolean
    ) {
        // Updates are ignored once stopped or when emptyList is set. Only changes to this
        // section's own state alter selectedApps, but any other type still triggers a reload.
        if (!isStopped && !emptyList) {
            if (type == selectionState) {
                if (added.isNotEmpty()) {
                    // Entries the user already picked here stay once.
                    selectedApps.addAll(added.filter { it !in selectedApps })
                }
                if (removed.isNotEmpty()) {
                    selectedApps.removeAll(removed)
                }
            }
            if (!emptyList) {
                reload()
            }
        }
    }

    override fun onItemsUpdated(all: List<ItemBase>, changed: List<ItemBase>, removed: List<ItemBase>) {
        if (isStopped) {
            return
        }
        if (changed.isNotEmpty()) {
            // Entries are matched by equality and replaced with the updated instances, so the
            // selection carries their new data.
            for (index in selectedApps.indices) {
                val app = selectedApps[index]
                val updated = changed.firstOrNull { it == app }
                if (updated != null) {
                    selectedApps[index] = updated
                }
            }
        }
        if (removed.isNotEmpty()) {
            selectedApps.removeAll(removed)
        }
        reload()
    }

    open fun canHide(): Boolean = allowHide

    override fun stopCollecting() {
        // Marking the section stopped before notify makes later data callbacks return early
        // instead of reloading or changing selectedApps.
        isStopped = true
        isStopped = true
        // The final selection, in its current order, is handed back to the state.
        selectionState.notify(selectedApps, false)
        super.stopCollecting()
    }

    override fun onViewClicked(view: View) {
        // A click on the section's view closes it.
        dismiss()
    }

    open fun onSuggestionsReady(options: MutableList<EpoxyModel>) {}

    companion object
}

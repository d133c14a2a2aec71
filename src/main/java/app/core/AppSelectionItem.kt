package app.core

import android.view.View

/**
 * A row of a selection page for one item: its icon and name with a check box (a radio button when
 * one item at most is chosen, [tracker] enabled). [header] is the group it is listed under; a
 * [draggable] row (one of the current choice) is moved by a long press and a drag.
 */
class AppSelectionItem(
    host: ScrollbarHost,
    override val app: ItemBase,
    @JvmField val list: CheckedTextControl,
    @JvmField var checked: Boolean,
    id: Long,
    @JvmField val header: TitleItem?,
    override val tracker: FlagHolder,
    draggable: Boolean,
) : GroupItem(host, if (tracker.enabled) 11 else 10, id), ToggleableItem, SelectionEntry, ToggleTile {

    init {
        editable = draggable
    }

    override fun getInfo(): ItemBase = app

    // The adapter loads the item's icon into the row
    override fun getFlags(): Int = 4

    override fun toggle() {
        checked = !checked
    }

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        if (holder is BaseTileHolder) {
            holder.labelView?.text = app.title
            holder.loadIcon(false)
        }
        if (holder is HomeTileAdapter.CompoundButtonViewHolder) {
            bindToggleState(holder)
        }
    }

    override fun bindToggleState(holder: HomeTileAdapter.CompoundButtonViewHolder) {
        holder.compoundButton?.isChecked = checked
    }

    // A row checked in a group of its own (not the page's choice) is applied to that group
    override fun onClick(holder: HomeTileAdapter.TileViewHolder?, view: View?) {
        if (list is AppSelectionSection && tracker != list.selectionTracker) {
            list.applySelection(app, !checked, tracker)
        } else {
            list.toggleSelection(app, !checked, tracker)
        }
    }

    // A long press on a row that is not moved opens the item's sheet, with the editor's rows
    override fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: View): Boolean {
        if (editable) {
            return false
        }
        DetailsItem.show(host, view, DetailsSource.of(app), editing = true)
        return true
    }

    override fun sameAs(other: EpoxyModel): Boolean =
        other is AppSelectionItem && other.app == app && other.checked == checked && other.editable == editable
}

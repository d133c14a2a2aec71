package dralalio.launcher.search

import android.view.View
import app.core.DetailsItem
import app.core.DetailsSource
import app.core.GroupItem
import app.core.HighlightType
import app.core.HomeTileAdapter
import app.core.ItemBase
import app.core.ResolvedShortcut
import app.core.ScrollbarHost
import app.core.SecondaryTextViewHolder
import app.core.title
import dralalio.launcher.R

/**
 * A row of the search results: the [item] found, with its label and icon, and the line its
 * [highlight] gives it. A tap starts the item, a long press opens its details.
 */
open class SearchItem(host: ScrollbarHost, @JvmField val item: ItemBase, @JvmField val highlight: HighlightType) :
    GroupItem(host, 21, (item.itemId.itemIndex.toLong() shl 32) + item.itemId.itemType) {

    override fun getInfo(): ItemBase = item

    // The adapter loads the item's icon into the row
    override fun getFlags(): Int = 4

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        val row = holder as SecondaryTextViewHolder
        row.titleView.text = (item as? ResolvedShortcut)?.label ?: item.title
        val line = when (highlight) {
            HighlightType.SE_HI_OPEN_HOTKEY -> R.string.search_highlight_open
            HighlightType.SE_HI_HIDDEN -> R.string.search_highlight_hidden
            else -> 0
        }
        row.subtitleView.visibility = if (line == 0) View.GONE else View.VISIBLE
        if (line != 0) row.subtitleView.setText(line)
        row.loadIcon(false)
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        ItemBase.launch(item, host, view, null, null, 12, null)
    }

    override fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: View): Boolean {
        DetailsItem.show(host, view, DetailsSource.of(item))
        return true
    }
}

package app.core

import androidx.annotation.DrawableRes

/**
 * A home row standing for one item of the app lists, sorted into [priority]'s section by [id];
 * [icon] badges rows that come from a particular source (0 for none); a row with a dot is the
 * badged tile ([viewType] 25).
 */
open class ComponentItem @JvmOverloads constructor(
    installer: ScrollbarHost,
    priority: HomeSection,
    id: Int,
    @DrawableRes @JvmField val icon: Int,
    @JvmField val item: ItemBase,
    viewType: Int = 0,
) : GroupItem(installer, viewType, (priority.ordinal.toLong() shl 32) + id), SectionedItem {
    @JvmField
    val section: HomeSection = priority

    @JvmField
    val sortKey: Int = id

    override fun getInfo(): ItemBase = item

    override fun getSection(): HomeSection = section

    override fun getSortKey(): Int = sortKey

    // The adapter loads the item's icon into the tile
    override fun getFlags(): Int = 4

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        if (holder is BaseTileHolder) {
            holder.labelView?.visibility = if (hideLabel) android.view.View.GONE else android.view.View.VISIBLE
            holder.labelView?.text = item.title
            // The icon takes the size the icon settings chose.
            holder.iconImageView?.let { icon ->
                val size = host.layoutConfig.iconSize
                if (size > 0 && icon.layoutParams.width != size) {
                    icon.layoutParams = icon.layoutParams.apply { width = size; height = size }
                }
            }
            holder.loadIcon(true)
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: android.view.View) {
        ItemBase.launch(item, host, view, null, null, 12, null)
    }

    // A favourite starts the scrollbar section of its label's first letter
    override fun getKey(): SectionStyle? =
        if (section == HomeSection.FAVORITES) item.title.firstOrNull()?.let { core.AlphabeticSection(it.uppercase()) } else null

    // A long press opens the item's details sheet
    override fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: android.view.View): Boolean {
        DetailsItem.show(host, view, DetailsSource.of(item))
        return true
    }

    // A swipe towards the end opens the pop-up of an item that has one
    override fun getSwipeFlags(): Int = if ((item as? LauncherEntry)?.hasPopup() == true) 2 else 0

    // The pop-up opens from the swiped row, which then goes back to its place
    override fun canDismiss(from: Int, to: Int): Boolean {
        val entry = item as? LauncherEntry ?: return false
        val view = host.itemRegistry.get(HomeTarget.HOME)?.getManager()?.recyclerView
            ?.findViewHolderForAdapterPosition(from)?.itemView ?: return false
        host.wallpaperManager.showPopup(entry, this, view)
        return false
    }

    override fun sameAs(other: EpoxyModel): Boolean =
        other is ComponentItem && other.item == item && other.hideLabel == hideLabel
}

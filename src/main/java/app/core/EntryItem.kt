package app.core

import android.content.pm.PackageManager
import core.AlphabeticSection

/**
 * A tile of the favourites page for one item of the app lists. With [appearance] the tile shows that
 * appearance instead of the item's own icon and label (the built-in entries).
 */
class EntryItem(
    host: ScrollbarHost,
    viewType: Int,
    @JvmField val item: ItemBase,
    @JvmField val appearance: ItemAppearance? = null,
) : GroupItem(host, viewType, (item.itemId.packedValue.toLong() shl 32) + item.batchKey.hashCode()) {

    override fun getInfo(): ItemBase = item

    /**
     * The label the tile shows: the appearance's, a built-in item's title, or the app's label.
     */
    val label: CharSequence by lazy {
        appearance?.label ?: (item as? LauncherItem)?.title ?: appLabel()
    }

    private fun appLabel(): CharSequence {
        val packageName = item.batchKey.packageName
        val packageManager = context?.packageManager ?: return packageName
        return try {
            packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager)
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    /**
     * The scrollbar section the tile belongs to: the first letter of its label.
     */
    override fun getKey(): SectionStyle? {
        val first = label.firstOrNull { !it.isWhitespace() } ?: return null
        return AlphabeticSection(first.uppercaseChar().toString())
    }

    override fun getFlags(): Int = if (appearance == null) 4 else 0

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        if (holder is BaseTileHolder) {
            holder.labelView?.visibility = if (hideLabel) android.view.View.GONE else android.view.View.VISIBLE
            if (appearance == null) {
                holder.loadIcon(true)
            } else {
                holder.iconImageView?.setImageDrawable(appearance.icon)
                holder.labelView?.text = appearance.label
            }
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: android.view.View) {
        ItemBase.launch(item, host, view, null, null, 12, null)
    }

    override fun sameAs(other: EpoxyModel): Boolean =
        other is EntryItem && other.item == item && other.appearance == appearance && other.hideLabel == hideLabel
}

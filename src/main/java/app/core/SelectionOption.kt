package app.core

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** What a tap on an option row runs: the row, the app's services, the row's holder and view. */
typealias OptionClick = (SelectionOption, ScrollbarHost, HomeTileAdapter.TileViewHolder?, View?, Int) -> Unit

/**
 * A row of a selection page that runs an action (add a shortcut, create a folder, show the hidden
 * apps): its title and icon, the header it is listed under, and its row type [indent] (9 a plain
 * action row, 28 an indented one under the row above).
 */
open class SelectionOption(
    @JvmField val services: ScrollbarHost,
    @StringRes @JvmField val titleRes: Int,
    @DrawableRes @JvmField val iconRes: Int = 0,
    @JvmField val header: TitleItem? = null,
    indent: Int = 9,
    @JvmField val onClick: OptionClick? = null,
) : EpoxyModel(services, indent, 412316860432L + titleRes) {

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        if (holder is BaseTileHolder) {
            holder.labelView?.setText(titleRes)
            holder.iconImageView?.setImageDrawable(if (iconRes != 0) context.getDrawable(iconRes) else null)
        }
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder?, view: View?) {
        onClick?.invoke(this, services, holder, view, 0)
    }

    override fun sameAs(other: EpoxyModel): Boolean =
        other is SelectionOption && other.titleRes == titleRes && other.viewType == viewType
}

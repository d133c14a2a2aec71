package app.core

import android.view.View

/**
 * A section header row: the title's icon and text, with no second line.
 */
class HeaderItem(host: ScrollbarHost, val title: TitleItem) :
    EpoxyModel(host, 21, 412316860431L + title.title.hashCode()) {

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        val row = holder as SecondaryTextViewHolder
        row.titleView.text = title.title
        row.subtitleView.visibility = View.GONE
        row.iconView.setImageDrawable(title.icon)
    }

    override fun sameAs(other: EpoxyModel): Boolean = other is HeaderItem && other.title == title
}

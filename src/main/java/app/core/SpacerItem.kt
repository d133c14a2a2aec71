package app.core

/**
 * An empty row of the given height in pixels (a padding tile), keeping a page's first rows clear
 * of its header.
 */
class SpacerItem(host: ScrollbarHost, val height: Int) : EpoxyModel(host, 2, 412316860430L + height) {

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        val view = holder.itemView
        val params = view.layoutParams
        if (params != null && params.height != height) {
            params.height = height
            view.layoutParams = params
        }
    }
}

package app.core

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Makes one home tile in [container], in place of what it held, as the home list draws an app;
 * the tile's clicks and long clicks go to [listener]. The model bound to it gives its label and
 * icon.
 */
class ItemFactory(host: ScrollbarHost, private val listener: ItemListener, container: ViewGroup) : TileModel {
    private var model: EpoxyModel? = null

    val holder: BaseTileHolder = HomeTileAdapter.Companion.create(host, this, container, 0) as BaseTileHolder

    val label: TextView = holder.labelView

    init {
        container.removeAllViews()
        container.addView(holder.itemView)
    }

    fun bind(model: EpoxyModel) {
        this.model = model
        model.bind(holder)
    }

    override fun attachClickListener(holder: HomeTileAdapter.TileViewHolder, view: View) {
        view.setOnClickListener { model?.let { listener.onClick(it, view) } }
    }

    override fun attachLongClickListener(holder: HomeTileAdapter.TileViewHolder, view: View) {
        view.setOnLongClickListener { model?.let { listener.onLongClick(it, view) }; true }
    }

    // The model puts its icon in itself.
    override fun bindTileIcon(holder: HomeTileAdapter.TileViewHolder, enable: Boolean) {
    }

    override fun getTileAt(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder): HomeScreenItem? = model

    override fun onTileTouched(holder: HomeTileAdapter.TileViewHolder) {
    }
}

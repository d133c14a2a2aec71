package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The search results list: one row per [ResultItem], its layout chosen by the item. */
class SearchAdapter(var items: List<ResultItem> = emptyList()) : RecyclerView.Adapter<SearchAdapter.ResultViewHolder>() {

    /** One row of the results. */
    abstract class ResultItem {
        abstract val layoutRes: Int
        abstract fun bind(holder: ResultViewHolder)
        open fun onItemClick(holder: ResultViewHolder, view: View) {}
    }

    class ResultViewHolder(val contentView: View) : RecyclerView.ViewHolder(contentView)

    override fun getItemViewType(position: Int) = items[position].layoutRes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = ResultViewHolder(view)
        view.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) items[position].onItemClick(holder, view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) = items[position].bind(holder)

    override fun getItemCount() = items.size
}

/** A section title between results; it cannot be opened. */
class SectionHeaderItem(val title: CharSequence) : SearchAdapter.ResultItem() {
    override val layoutRes: Int get() = android.R.layout.simple_list_item_1

    override fun bind(holder: SearchAdapter.ResultViewHolder) {
        (holder.contentView.findViewById<TextView>(android.R.id.text1))?.text = title
    }
}

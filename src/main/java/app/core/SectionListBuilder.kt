package app.core

import core.AlphabeticSection
import core.IconSection

/**
 * Builds a page's rows and the scrollbar sections they start: a row whose key differs from the
 * last section's style starts a new section at its position.
 */
class SectionListBuilder(val host: ScrollbarHost, capacity: Int) {
    val items = ArrayList<EpoxyModel>(capacity)
    val sections = ArrayList<SectionModel.Section>()

    fun addItem(item: EpoxyModel) {
        items.add(item)
        // A wrapper (notification dots) starts the section of the row it wraps
        val key = (item as? WrappedItem)?.unwrap()?.key ?: item.key ?: return
        if (sections.lastOrNull()?.style != key) {
            sections.add(SectionModel.Section(items.size - 1, key))
        }
    }

    /**
     * Adds a row of a selection page: a row listed under another header than the row before it
     * comes after that header's row.
     */
    fun add(item: EpoxyModel) {
        val header = (item as? AppSelectionItem)?.header ?: (item as? SelectionOption)?.header
        if (header != null && header != lastHeader) {
            addItem(HeaderItem(host, header))
        }
        if (header != null) {
            lastHeader = header
        }
        addItem(item)
    }

    private var lastHeader: TitleItem? = null

    /** The rows added. */
    val entries: ArrayList<EpoxyModel>
        get() = items

    /** Where the rows' scrollbar sections start. */
    fun buildPositions(): List<SectionModel.Section> = sections

    companion object {
        /**
         * A section shown as the appearance's icon (its label when it has none), starting at
         * [index]; -1 places it before the first row.
         */
        @JvmStatic
        fun Section(style: ItemAppearance, index: Int): SectionModel.Section {
            val icon = style.icon
            return SectionModel.Section(index, if (icon != null) IconSection(icon) else AlphabeticSection(style.label.toString()))
        }
    }
}

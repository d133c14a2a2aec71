package app.core

import dralalio.launcher.R

/**
 * The page that picks the widget of a place that shows one ([slot]): widgets of the apps [keys]
 * names first, all widgets on demand, or none.
 */
open class HomeWidgetSection(host: ScrollbarHost, slot: ChildListNode, private val keys: () -> List<BatchKey>) :
    WidgetSection(host, slot, slot, false, false, false) {

    // Only widgets are chosen here, not apps
    override fun isSelectable(app: ItemBase): Boolean = app is WidgetItem || app is PlaceholderItem

    override fun canHide(): Boolean = false

    override fun getWidgetKeys(): List<BatchKey> = keys()

    // The page chooses a widget, not apps
    override fun getHeaderInfo(): SectionTitle = SectionTitle(context.getString(R.string.app_options_select_widget))

    companion object {
        /** The list type of an app's pop-up widget. */
        const val TYPE_POPUP_WIDGET = 14

        /**
         * The page of the home screen's widget slot: the widgets of the favourite apps are
         * offered first.
         */
        @JvmStatic
        fun forHome(host: ScrollbarHost): HomeWidgetSection {
            val slot = ChildListNode(host.appRegistry, host, ItemRepository.TYPE_WIDGET_SLOT, 0, null, null, 0x10)
            slot.model = host.itemRepository.widgetSlot.widget
            return HomeWidgetSection(host, slot) { host.appRegistry.favorites.items.map { it.batchKey }.distinct() }
        }

        /** The page of an app's pop-up widget: the app's own widgets are offered. */
        @JvmStatic
        fun forPopup(host: ScrollbarHost, app: LauncherEntry): HomeWidgetSection {
            val slot = ChildListNode(host.appRegistry, host, TYPE_POPUP_WIDGET, 0, null, null, 0x10)
            return HomeWidgetSection(host, slot) { listOf(app.batchKey) }
        }
    }
}

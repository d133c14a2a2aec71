package app.core

import android.view.View
import dralalio.launcher.R

/**
 * Offers all the widgets the installed apps provide in a sheet; the one picked is placed where
 * the widget page places its widgets, as a widget of its own list would be.
 */
open class MoreWidgetsAction(@JvmField val section: WidgetSection) : OptionClick {
    override fun invoke(option: SelectionOption, host: ScrollbarHost, holder: HomeTileAdapter.TileViewHolder?,
                        view: View?, flags: Int) {
        val widgets = host.widgetManager.getWidgetItems(host, null, true, 0)
        val packageManager = host.context.packageManager
        host.dialogManager.enqueue<Any>(false) {
            setTitle(R.string.app_options_select_widget)
            for (widget in widgets) {
                BottomSheet.Builder.addRadioButtonDefault(this, widget, 0, widget.info.loadLabel(packageManager), 0, null,
                    { _: Any? ->
                        host.dialogManager.dismiss(false)
                        section.applySelection(widget, true, section.suggestionFlag)
                        Unit
                    }, null, false, 2 or 8 or 16, null)
            }
            if (widgets.isEmpty()) {
                addMessage(host.context.getText(R.string.widgets_none), false)
            }
        }
    }
}

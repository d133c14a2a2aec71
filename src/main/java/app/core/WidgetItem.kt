package app.core

import android.appwidget.AppWidgetProviderInfo

/**
 * A widget that can be placed: one provider, at its position in a list of providers. As an item
 * of a selection page it belongs to the provider's package and user; [key] names its provider.
 */
class WidgetItem(val component: ScrollbarHost, val position: Int, val info: AppWidgetProviderInfo) :
    ItemBase(BatchKey(info.provider.packageName, info.profile), ItemInfoId(position, WIDGET_ITEM_INDEX)) {

    val key: ComponentRequest
        get() = ComponentRequest(info.provider, info.profile)

    companion object {
        /** The item index of widgets offered in a list. */
        const val WIDGET_ITEM_INDEX = 4
    }
}

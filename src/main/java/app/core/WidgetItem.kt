package app.core

import android.appwidget.AppWidgetProviderInfo

/**
 * A widget that can be placed: one provider, at its position in a list of providers.
 */
class WidgetItem(val component: ScrollbarHost, val position: Int, val info: AppWidgetProviderInfo)

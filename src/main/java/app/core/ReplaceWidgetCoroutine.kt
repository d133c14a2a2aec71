package app.core

import android.appwidget.AppWidgetProviderInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import dralalio.launcher.R

/**
 * Replaces the sheet's home widget, launched from Java: the user picks another widget from the
 * installed providers, it is added to the favourites like any new widget (bind and configure
 * steps included), and only once it is there does the old widget go.
 */
internal class ReplaceWidgetCoroutine(
    private val adapter: DetailsAdapter,
    private val completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        ::replace.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun replace() {
        val host = adapter.host
        val old = adapter.item as? ItemModel ?: return
        val screen = host.activity as? BaseLauncherActivity ?: return
        val widgetManager = host.widgetManager
        val choices = widgetManager.getWidgetItems(host, null, false, 0)
        val chosen = choose(host, choices) ?: return
        val added = widgetManager.addWidgetToScreen(screen, chosen, widgetManager.favorites.callback)
        if (added != null) {
            widgetManager.cleanupWidgets(old)
        }
    }

    /** Offers the widgets in a sheet; null when the sheet closes without a choice. */
    private suspend fun choose(host: ScrollbarHost, choices: List<WidgetItem>): WidgetItem? =
        suspendCancellableCoroutine { cont ->
            val pm = host.context.packageManager
            host.dialogManager.enqueue<Any>(false) {
                setCancelable()
                setTitle(R.string.pref_custom_widget_replace)
                for (item in choices) {
                    val info: AppWidgetProviderInfo = item.info
                    BottomSheet.Builder.addRadioButtonDefault(this, item, 0, info.loadLabel(pm), 0, null,
                        { _: Any? ->
                            host.dialogManager.dismiss(false)
                            if (cont.isActive) cont.resume(item)
                            Unit
                        }, null, false, 2 or 8 or 16, null)
                }
            }
            // The sheet may close without a choice; the coroutine then ends with the scope.
        }
}

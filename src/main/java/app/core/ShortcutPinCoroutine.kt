package app.core

import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

private suspend fun shortcutPinCoroutine(info: DetailsAdapter.Option, adapter: DetailsAdapter) {
		// Only this mode pins and stores the shortcut; other modes just create it.
		val requestPin = info.option == ShortcutMode.SHORTCUT_PIN_AND_ADD_TO_APP_LIST
		
		// Create a new shortcut from this item
		val shortcut = adapter.host.shortcutRepository.createShortcut(adapter.item, requestPin)
		
		// Only continue if the user requested this item to be pinned
		if (requestPin && shortcut != null) {
			delay(500)
			
			adapter.host.run {
				// The list of the screen that is open takes it, when one is
				itemInfoCache.store(shortcut, databaseHelper.callback)
			}
		}
	}

/**
 * Creates (and for the app list, pins and stores) a shortcut of the sheet's item, launched from
 * Java.
 */
internal class ShortcutPinCoroutine(
    private val info: DetailsAdapter.Option,
    private val adapter: DetailsAdapter,
    private val completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        ::pin.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun pin() = shortcutPinCoroutine(info, adapter)
}

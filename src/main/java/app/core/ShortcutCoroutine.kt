package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * Hides an app from the app list, launched from Java: it joins the hidden apps, leaves the
 * favourites and suggestions, and the lists are read again.
 */
internal class ShortcutCoroutine(
    private val item: ItemBase,
    private val host: ScrollbarHost,
    private val completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        ::hide.startCoroutineUninterceptedOrReturn(continuation)

    suspend fun hide() {
        val registry = host.appRegistry
        registry.blacklist.add(item)
        registry.favorites.remove(item)
        registry.suggestions.remove(item)
        host.repository.load().join()
    }
}

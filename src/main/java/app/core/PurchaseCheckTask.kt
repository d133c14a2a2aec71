package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Checks the purchases again while the licence is not verified, for Java callers that launch it.
 */
class PurchaseCheckTask(
    private val manager: FeatureManager,
    private val activity: BaseLauncherActivity,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = manager.refreshPurchases()
}

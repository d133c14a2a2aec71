package app.core

import android.view.View
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Buys pro from the pro sheet while the licence is not verified: the product's details, then
 * Play's purchase sheet in the activity; for Java callers that launch it.
 */
class PurchaseCheckTask(
    private val manager: FeatureManager,
    private val activity: BaseLauncherActivity,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        loadSkuDetails(manager, WeakReference(activity), WeakReference<View>(null), manager.lastSource)
}

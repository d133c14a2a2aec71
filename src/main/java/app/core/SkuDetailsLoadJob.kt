/*
 * Starts a purchase flow for the current product's SKU, or for the default product when there is
 * none. Afterwards it applies the result to the view through the callback.
 */
package app.core

import android.view.View
import dralalio.launcher.util.BRException
import com.android.billingclient.api.SkuDetails
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun loadSkuDetails(
    feature: FeatureManager,
    activityRef: WeakReference<BaseLauncherActivity>,
    viewRef: WeakReference<View>,
    callback: CoroutineScopeProvider
) {
    try {
        val current = feature.currentProduct()
        var sku: String? = null
        if (current != null) {
            // The current product wraps a ProductRef whose value is the SKU string. A null at
            // either level leaves sku null, so the default product is used.
            val ref = current.value as ProductRef?
            sku = ref?.value as String?
        }
        if (sku == null) {
            sku = feature.defaultProduct().value as String
        }
        val details = feature.loadSkus(listOf(sku), true)
        // If the activity has already been collected, the job returns here and also skips
        // applyResult.
        val activity = activityRef.get() ?: return
        // An empty result skips the purchase sheet, but applyResult still runs.
        if (details.isNotEmpty()) {
            val first: SkuDetails = CollectionUtils.first(details)
            feature.showPurchase(activity, first, null)
        }
    } catch (e: BRException) {
        // Billing failures fall through to applyResult below.
    }
    // viewRef.get() is null once the view has been collected, and that null is passed on.
    feature.applyResult(viewRef.get(), callback)
}

/**
 * [loadSkuDetails] as a coroutine block, for Java callers that launch it.
 */
class SkuDetailsLoadJob(
    private val feature: FeatureManager,
    private val activityRef: WeakReference<*>,
    private val viewRef: WeakReference<View>,
    private val callback: CoroutineScopeProvider,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Generic casts are erased, so this cast does not check the referent's type; that is only
     * checked when it is used as an activity.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) =
        loadSkuDetails(feature, activityRef as WeakReference<BaseLauncherActivity>, viewRef, callback)
}
